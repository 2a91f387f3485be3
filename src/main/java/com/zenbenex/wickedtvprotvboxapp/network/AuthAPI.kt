/*
 * Declares the Retrofit endpoints of both account types and builds clients for them. The
 * player_api.php calls carry username and password as query parameters and choose the list with
 * action; the play/b2c/v1 calls post username and password to auth/token and otherwise send a
 * value as the Authorization header. Each call is a suspend function returning the whole Response,
 * so HTTP error statuses come back as values for the caller to check rather than as exceptions.
 */
package com.zenbenex.wickedtvprotvboxapp.network

import com.google.gson.*
import com.zenbenex.wickedtvprotvboxapp.callback.*
import com.zenbenex.wickedtvprotvboxapp.utils.AppConst
import okhttp3.OkHttpClient
import retrofit2.*
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.*

private const val XTREAM = "player_api.php"
/**
 * Header names shared by the methods; the Content-Type value itself is passed on every
 * player_api.php call.
 */
private const val CT = "Content-Type"
private const val AUTH = "Authorization"
/**
 * A path prefix without a leading slash, so Retrofit appends it to the base URL's path, e.g. a
 * base ending in /panel/ gives /panel/play/b2c/v1/live.
 */
private const val OS = "play/b2c/v1"

interface AuthAPI {
    @POST("api/dns")
    suspend fun getAppDNS(@Body body: JsonObject): Response<GetAppDNSCallback>

    /**
     * Sends the credentials with no action parameter; the reply is parsed into LoginCallback.
     */
    @GET(XTREAM)
    suspend fun validateLogin(@Header(CT) contentType: String, @Query("username") username: String,
        @Query("password") password: String): Response<LoginCallback>

    /**
     * The list calls differ only in the action string the caller passes and the element type the
     * JSON array is parsed into.
     */
    @GET(XTREAM)
    suspend fun liveStreamCategories(@Header(CT) contentType: String, @Query("username") username: String,
        @Query("password") password: String, @Query("action") action: String): Response<List<LiveStreamCategoriesCallback>>

    @GET(XTREAM)
    suspend fun liveStreams(@Header(CT) contentType: String, @Query("username") username: String,
        @Query("password") password: String, @Query("action") action: String): Response<List<LiveStreamsCallback>>

    @GET(XTREAM)
    suspend fun vodCategories(@Header(CT) contentType: String, @Query("username") username: String,
        @Query("password") password: String, @Query("action") action: String): Response<List<VodCategoriesCallback>>

    @GET(XTREAM)
    suspend fun allVODStreams(@Header(CT) contentType: String, @Query("username") username: String,
        @Query("password") password: String, @Query("action") action: String): Response<List<VodStreamsCallback>>

    /**
     * vod_id goes out as a number; the import converts the stored text id with toInt() before
     * calling.
     */
    @GET(XTREAM)
    suspend fun vodInfo(@Header(CT) contentType: String, @Query("username") username: String,
        @Query("password") password: String, @Query("action") action: String, @Query("vod_id") vodID: Int): Response<VodInfoCallback>

    @GET(XTREAM)
    suspend fun seriesCategories(@Header(CT) contentType: String, @Query("username") username: String,
        @Query("password") password: String, @Query("action") action: String): Response<List<GetSeriesStreamCategoriesCallback>>

    @GET(XTREAM)
    suspend fun allSeriesStreams(@Header(CT) contentType: String, @Query("username") username: String,
        @Query("password") password: String, @Query("action") action: String): Response<List<GetSeriesStreamCallback>>

    /**
     * Kept as a raw JsonElement; the import itself picks the info and seasons members out of it.
     */
    @GET(XTREAM)
    suspend fun seasonsEpisode(@Header(CT) contentType: String, @Query("username") username: String,
        @Query("password") password: String, @Query("action") action: String, @Query("series_id") seriesID: String): Response<JsonElement>

    /**
     * Username and password travel as form fields of a POST body, not as query parameters.
     */
    @FormUrlEncoded @POST("$OS/auth/token")
    suspend fun validateAndGetAuthTokenOneStream(@Field("username") username: String,
        @Field("password") password: String): Response<LoginCallbackOneStreamAuthToken>

    /**
     * This and every call below identify the account only by the Authorization value passed in.
     */
    @GET("$OS/user-info")
    suspend fun validateLoginOneStream(@Header(AUTH) authToken: String): Response<LoginCallbackOneStream>

    @GET("$OS/categories/live")
    suspend fun liveStreamCategoriesOneStreamAPI(@Header(AUTH) username: String): Response<LiveStreamCategoriesCallbackOneStream>

    @GET("$OS/categories/vod")
    suspend fun vodCategoriesOneStreamAPI(@Header(AUTH) username: String): Response<LiveStreamCategoriesCallbackOneStream>

    @GET("$OS/categories/series")
    suspend fun seriesCategoriesOneStreamAPI(@Header(AUTH) username: String): Response<LiveStreamCategoriesCallbackOneStream>

    @GET("$OS/live")
    suspend fun liveStreamsOneStreamAPI(@Header(AUTH) username: String, @Query("category") category: String): Response<LiveStreamsCallbackOneStreamAPI>

    @GET("$OS/vod")
    suspend fun allVODStreamsOneStreamAPI(@Header(AUTH) username: String, @Query("category") category: String): Response<VodStreamsCallbackOneStream>

    @GET("$OS/series")
    suspend fun allSeriesStreamsOneStreamAPI(@Header(AUTH) username: String, @Query("category") category: String): Response<GetSeriesStreamCallbackOneStream>

    /**
     * {id} is replaced by the URL-encoded id; the body stays a JsonElement, whose content member
     * the import reads.
     */
    @GET("$OS/series/{id}")
    suspend fun seasonsEpisodeOneStream(@Path("id") id: String, @Header(AUTH) token: String): Response<JsonElement>

    @GET("$OS/vod/{id}")
    suspend fun vodInfoOneStreamAPI(@Path("id") id: String, @Header(AUTH) token: String): Response<VODSingleStreamInfoCallback>

    /**
     * create() trims trailing slashes and appends exactly one, because Retrofit rejects a base URL
     * not ending in '/'; '…/panel' and '…/panel//' both become '…/panel/'. Its Gson policy maps a
     * field such as categoryId to the JSON name category_id. All instances share one client, hence
     * one connection pool and one interceptor.
     */
    companion object {
        // Every request through it sends AppConst.userAgent.
        val client: OkHttpClient = OkHttpClient.Builder().addInterceptor {
            // header() replaces any User-Agent already set on the request instead of adding a
            // second one.
            it.proceed(it.request().newBuilder().header("User-Agent", AppConst.userAgent).build())
        }.build()

        // JSON fields are snake_case.
        fun create(baseUrl: String): AuthAPI = Retrofit.Builder().baseUrl(baseUrl.trimEnd('/') + "/").client(client)
            .addConverterFactory(GsonConverterFactory.create(
                GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
            )).build().create(AuthAPI::class.java)
    }
}
