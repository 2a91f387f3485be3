package com.zenbenex.wickedtvprotvboxapp.interfaces

import com.google.gson.*
import com.zenbenex.wickedtvprotvboxapp.callback.*

interface AuthRepositoryInterface {
    suspend fun getDNSFromPanel(jsonObj: JsonObject): APIResult<GetAppDNSCallback>
    suspend fun getLiveCategories(username: String, password: String): APIResult<List<LiveStreamCategoriesCallback>>
    suspend fun getLiveCategoriesOneStream(token: String): APIResult<LiveStreamCategoriesCallbackOneStream>
    suspend fun getLiveStreams(username: String, password: String): APIResult<List<LiveStreamsCallback>>
    suspend fun getLiveStreamsOneStreamAPI(token: String): APIResult<LiveStreamsCallbackOneStreamAPI>
    suspend fun getSeriesCategories(username: String, password: String): APIResult<List<GetSeriesStreamCategoriesCallback>>
    suspend fun getSeriesCategoriesOneStreamAPI(token: String): APIResult<LiveStreamCategoriesCallbackOneStream>
    suspend fun getSeriesStreams(username: String, password: String): APIResult<List<GetSeriesStreamCallback>>
    suspend fun getSeriesStreamsOneStreamAPI(token: String): APIResult<GetSeriesStreamCallbackOneStream>
    suspend fun getVodCategories(username: String, password: String): APIResult<List<VodCategoriesCallback>>
    suspend fun getVodCategoriesOneStreamAPI(token: String): APIResult<LiveStreamCategoriesCallbackOneStream>
    suspend fun getVodStreams(username: String, password: String): APIResult<List<VodStreamsCallback>>
    suspend fun getVodStreamsOneStreamAPI(token: String): APIResult<VodStreamsCallbackOneStream>
    suspend fun seasonEpisodeOneStream(seriesID: String, oneStreamToken: String): APIResult<JsonElement>
    suspend fun seasonsEpisode(username: String, password: String, seriesID: String): APIResult<JsonElement>
    suspend fun validateAndGetAuthTokenOneStream(username: String, password: String): APIResult<LoginCallbackOneStreamAuthToken>
    suspend fun validateLogin(username: String, password: String): APIResult<LoginCallback>
    suspend fun validateLoginOneStream(authToken: String): APIResult<LoginCallbackOneStream>
    suspend fun vodInfo(username: String, password: String, streamID: Int): APIResult<VodInfoCallback>
    suspend fun vodInfoOneStream(currentMovieInfoStreamIDOneStream: String, oneStreamToken: String): APIResult<VODSingleStreamInfoCallback>
}
