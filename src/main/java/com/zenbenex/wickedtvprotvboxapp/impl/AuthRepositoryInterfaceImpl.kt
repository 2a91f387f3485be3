/*
 * Implements the auth repository by wrapping each network call in safeApiCall, which turns the
 * Retrofit-style response into an APIResult. Most operations come in pairs: a credential variant
 * sends username, password, AppConst.CONTENT_TYPE and an action constant, and a OneStream variant
 * sends a token instead. Every call except getDNSFromPanel goes through apiServiceLogin, and
 * getDNSFromPanel alone uses apiServiceSBP. Three methods also pass a validateCall that inspects
 * the raw response's Location header. validateLogin and validateLoginOneStream save the part of
 * that header before a known path into loginSharedPrefs under LOGIN_PREF_SERVER_URL_MAG, so code
 * reading that key sees whichever of them last succeeded.
 */
package com.zenbenex.wickedtvprotvboxapp.impl

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import android.content.SharedPreferences
import android.util.Log
import com.zenbenex.wickedtvprotvboxapp.callback.APIResult
import com.zenbenex.wickedtvprotvboxapp.callback.GetAppDNSCallback
import com.zenbenex.wickedtvprotvboxapp.callback.GetSeriesStreamCallback
import com.zenbenex.wickedtvprotvboxapp.callback.GetSeriesStreamCallbackOneStream
import com.zenbenex.wickedtvprotvboxapp.callback.GetSeriesStreamCategoriesCallback
import com.zenbenex.wickedtvprotvboxapp.callback.LiveStreamCategoriesCallback
import com.zenbenex.wickedtvprotvboxapp.callback.LiveStreamCategoriesCallbackOneStream
import com.zenbenex.wickedtvprotvboxapp.callback.LiveStreamsCallback
import com.zenbenex.wickedtvprotvboxapp.callback.LiveStreamsCallbackOneStreamAPI
import com.zenbenex.wickedtvprotvboxapp.callback.LoginCallback
import com.zenbenex.wickedtvprotvboxapp.callback.LoginCallbackOneStream
import com.zenbenex.wickedtvprotvboxapp.callback.LoginCallbackOneStreamAuthToken
import com.zenbenex.wickedtvprotvboxapp.callback.VODSingleStreamInfoCallback
import com.zenbenex.wickedtvprotvboxapp.callback.VodCategoriesCallback
import com.zenbenex.wickedtvprotvboxapp.callback.VodInfoCallback
import com.zenbenex.wickedtvprotvboxapp.callback.VodStreamsCallback
import com.zenbenex.wickedtvprotvboxapp.callback.VodStreamsCallbackOneStream
import com.zenbenex.wickedtvprotvboxapp.interfaces.AuthRepositoryInterface
import com.zenbenex.wickedtvprotvboxapp.network.AuthAPI
import com.zenbenex.wickedtvprotvboxapp.utils.AppConst
import com.zenbenex.wickedtvprotvboxapp.utils.Common.safeApiCall

/**
 * apiServiceLogin serves every content and login request, apiServiceSBP serves only the DNS
 * lookup, and loginSharedPrefs is written only by the two login-validation methods.
 */
class AuthRepositoryInterfaceImpl(private val apiServiceLogin: AuthAPI, private val apiServiceSBP: AuthAPI, private val loginSharedPrefs : SharedPreferences) : AuthRepositoryInterface {

    override suspend fun getDNSFromPanel(jsonObj: JsonObject): APIResult<GetAppDNSCallback> {
        // Logs the whole request object under the tag "abc" before it is sent.
        Log.e("abc", "getDNSFromPanel : $jsonObj")
        return safeApiCall { apiServiceSBP.getAppDNS(jsonObj) }
    }

    override suspend fun getLiveCategories(
        username: String,
        password: String
    ): APIResult<List<LiveStreamCategoriesCallback>> {
        // Each credential method sends the same CONTENT_TYPE and differs only in the action
        // constant and the API method called, so adding a listing means choosing both.
        return safeApiCall {
            apiServiceLogin.liveStreamCategories(
                contentType = AppConst.CONTENT_TYPE,
                username = username,
                password = password,
                action = AppConst.ACTION_GET_LIVE_CATEGORIES
            )
        }
    }

    override suspend fun getLiveCategoriesOneStream(token: String): APIResult<LiveStreamCategoriesCallbackOneStream> {
        return safeApiCall {
            // The token is passed through the API parameter named username, not as a separate
            // token field.
            apiServiceLogin.liveStreamCategoriesOneStreamAPI(username = token)
        }
    }

    override suspend fun getLiveStreams(
        username: String,
        password: String
    ): APIResult<List<LiveStreamsCallback>> {
        return safeApiCall {
            apiServiceLogin.liveStreams(
                contentType = AppConst.CONTENT_TYPE,
                username = username,
                password = password,
                action = AppConst.ACTION_GET_LIVE_STREAMS
            )
        }
    }

    override suspend fun getLiveStreamsOneStreamAPI(token: String): APIResult<LiveStreamsCallbackOneStreamAPI> {
        return safeApiCall {
            // The literal "all" is the second, positional argument, so it must stay after the
            // named username to keep its place.
            apiServiceLogin.liveStreamsOneStreamAPI(
                username = token,
                "all"
            )
        }
    }

    override suspend fun getSeriesCategories(
        username: String,
        password: String
    ): APIResult<List<GetSeriesStreamCategoriesCallback>> {
        return safeApiCall {
            apiServiceLogin.seriesCategories(
                contentType = AppConst.CONTENT_TYPE,
                username = username,
                password = password,
                action = AppConst.ACTION_GET_SERIES_CATEGORIES
            )
        }
    }

    override suspend fun getSeriesCategoriesOneStreamAPI(token: String): APIResult<LiveStreamCategoriesCallbackOneStream> {
        // Unlike the plain calls, this one gives safeApiCall a validateCall, and its Boolean
        // result is handed to safeApiCall together with the response.
        return safeApiCall(
            apiCall = {
                apiServiceLogin.seriesCategoriesOneStreamAPI(username = token)
            },
            validateCall = { response ->
                // Valid only if the redirect Location header has a part before the delimiter
                val headerValue = response.raw().header("Location")
                if (headerValue != null) {
                    val delimiter = Regex("play/b2c/v1/categories/series")

                    val serverUrl = delimiter.split(headerValue, 0).dropLastWhile { it.isEmpty() }.toTypedArray()

                    // False only when nothing but empty pieces remain, e.g. a header equal to the
                    // delimiter gives ["", ""], then [], and an empty header gives [""], then [].
                    // A header without the delimiter stays whole and counts as valid.
                    serverUrl.isNotEmpty()
                } else {
                    // A response with no Location header fails this check.
                    false
                }
            }
        )
    }

    override suspend fun getSeriesStreams(
        username: String,
        password: String
    ): APIResult<List<GetSeriesStreamCallback>> {
        return safeApiCall {
            apiServiceLogin.allSeriesStreams(
                contentType = AppConst.CONTENT_TYPE,
                username = username,
                password = password,
                action = AppConst.ACTION_GET_SERIES_STREAMS
            )
        }
    }

    override suspend fun getSeriesStreamsOneStreamAPI(token: String): APIResult<GetSeriesStreamCallbackOneStream> {
        return safeApiCall {
            // Token and "all" are positional here, so the order must match the API method's
            // parameter list.
            apiServiceLogin.allSeriesStreamsOneStreamAPI(
                token,
                "all"
            )
        }
    }

    override suspend fun getVodCategories(
        username: String,
        password: String
    ): APIResult<List<VodCategoriesCallback>> {
        return safeApiCall {
            apiServiceLogin.vodCategories(
                contentType = AppConst.CONTENT_TYPE,
                username = username,
                password = password,
                action = AppConst.ACTION_GET_VOD_CATEGORIES
            )
        }
    }

    override suspend fun getVodCategoriesOneStreamAPI(token: String): APIResult<LiveStreamCategoriesCallbackOneStream> {
        return safeApiCall {
            apiServiceLogin.vodCategoriesOneStreamAPI(username = token)
        }
    }

    override suspend fun getVodStreams(
        username: String,
        password: String
    ): APIResult<List<VodStreamsCallback>> {
        return safeApiCall {
            apiServiceLogin.allVODStreams(
                contentType = AppConst.CONTENT_TYPE,
                username = username,
                password = password,
                action = AppConst.ACTION_GET_VOD_STREAMS
            )
        }
    }

    override suspend fun getVodStreamsOneStreamAPI(token: String): APIResult<VodStreamsCallbackOneStream> {
        return safeApiCall {
            apiServiceLogin.allVODStreamsOneStreamAPI(
                username = token,
                "all"
            )
        }
    }

    override suspend fun seasonEpisodeOneStream(
        seriesID: String,
        oneStreamToken: String
    ): APIResult<JsonElement> {
        // The result is left as a raw JsonElement, so the caller has to parse the seasons and
        // episodes structure itself.
        return safeApiCall {
            apiServiceLogin.seasonsEpisodeOneStream(
                seriesID,
                oneStreamToken
            )
        }
    }

    override suspend fun seasonsEpisode(
        username: String,
        password: String,
        seriesID: String
    ): APIResult<JsonElement> {
        // Needs the series ID besides credentials, and uses the series-info action rather than the
        // series-streams one.
        return safeApiCall {
            apiServiceLogin.seasonsEpisode(
                contentType = AppConst.CONTENT_TYPE,
                username = username,
                password = password,
                action = AppConst.ACTION_GET_SERIES_INFO,
                seriesID = seriesID
            )
        }
    }

    override suspend fun validateAndGetAuthTokenOneStream(
        username: String,
        password: String
    ): APIResult<LoginCallbackOneStreamAuthToken> {
        // Exchanges credentials for a OneStream auth token with no header check. The token
        // returned here is what the token-based methods and validateLoginOneStream expect.
        return safeApiCall {
            apiServiceLogin.validateAndGetAuthTokenOneStream(
                username = username,
                password = password
            )
        }
    }

    override suspend fun validateLogin(
        username: String,
        password: String
    ): APIResult<LoginCallback> {
        // Success here has a side effect, because validateCall writes the server URL to
        // preferences before safeApiCall gets true.
        return safeApiCall(
            apiCall = {
                apiServiceLogin.validateLogin(
                    contentType = AppConst.CONTENT_TYPE,
                    username = username,
                    password = password
                )
            },
            validateCall = { response ->
                // Stores the server URL taken from the redirect Location header
                val headerValue = response.raw().header("Location")
                if (headerValue != null) {
                    // The delimiter is treated as a regex, and its unescaped dot matches any
                    // character.
                    val delimiter = Regex("/player_api.php")
                    val serverUrl = delimiter.split(headerValue, 0).dropLastWhile { it.isEmpty() }.toTypedArray()

                    if (serverUrl.isNotEmpty()) {
                        // Stores the first piece, which is the whole header when the delimiter is
                        // absent. apply() writes asynchronously, so the value is in memory at once
                        // but may not yet be on disk.
                        loginSharedPrefs.edit()?.putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, serverUrl[0])?.apply()
                        true
                    } else {
                        // Reached only when every piece was empty, and then nothing is stored.
                        false
                    }
                } else {
                    false
                }
            }
        )
    }

    override suspend fun validateLoginOneStream(authToken: String): APIResult<LoginCallbackOneStream> {
        // Same flow as validateLogin, but it authenticates with the token from
        // validateAndGetAuthTokenOneStream.
        return safeApiCall(
            apiCall = {
                apiServiceLogin.validateLoginOneStream(authToken = authToken)
            },
            validateCall = { response ->
                // Stores the server URL taken from the redirect Location header
                val headerValue = response.raw().header("Location")
                if (headerValue != null) {
                    // Same preference key as validateLogin, so a later call of either method
                    // overwrites the server URL saved by the other.
                    val delimiter = Regex("/play/b2c/v1/user-info")

                    val serverUrl = delimiter.split(headerValue, 0).dropLastWhile { it.isEmpty() }.toTypedArray()

                    if (serverUrl.isNotEmpty()) {
                        loginSharedPrefs.edit()?.putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, serverUrl[0])?.apply()
                        true
                    } else {
                        false
                    }
                } else {
                    false
                }
            }
        )
    }

    override suspend fun vodInfo(
        username: String,
        password: String,
        streamID: Int
    ): APIResult<VodInfoCallback> {
        return safeApiCall {
            // The Int streamID is passed through the API parameter vodID, while the OneStream
            // variant takes a String ID.
            apiServiceLogin.vodInfo(
                contentType = AppConst.CONTENT_TYPE,
                username = username,
                password = password,
                action = AppConst.ACTION_GET_VOD_INFO,
                vodID = streamID
            )
        }
    }

    override suspend fun vodInfoOneStream(
        currentMovieInfoStreamIDOneStream: String,
        oneStreamToken: String
    ): APIResult<VODSingleStreamInfoCallback> {
        return safeApiCall {
            // The arguments are positional: stream ID first, then token.
            apiServiceLogin.vodInfoOneStreamAPI(currentMovieInfoStreamIDOneStream, oneStreamToken)
        }
    }
}
