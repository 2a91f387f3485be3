/*
 * Rebuilds the local data of the logged-in account in one pass: the makeEmpty calls run first,
 * then each kind is fetched through authRepo or the fetch helpers and stored through userRepo, the
 * XMLTV guide is downloaded and parsed, and the continue-watching entries are refreshed last.
 * Every failed fetch throws through ok(), so importAll stops at the first failure and returns its
 * message. currentSeriesInfo is the only state kept between calls.
 */
package com.zenbenex.wickedtvprotvboxapp.repository

import android.content.Context
import android.util.Xml
import com.google.gson.JsonObject
import com.zenbenex.wickedtvprotvboxapp.callback.*
import com.zenbenex.wickedtvprotvboxapp.interfaces.AuthRepositoryInterface
import com.zenbenex.wickedtvprotvboxapp.model.*
import com.zenbenex.wickedtvprotvboxapp.network.AuthAPI
import com.zenbenex.wickedtvprotvboxapp.utils.AppConst
import com.zenbenex.wickedtvprotvboxapp.utils.Common
import kotlinx.coroutines.*
import okhttp3.Request
import org.xmlpull.v1.XmlPullParser
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.jvm.internal.Ref

// The data of a success; an error throws its message.
@Suppress("UNCHECKED_CAST")
fun <T> ok(result: Any?): T = (result as? APIResult.Success<*>)?.data as T? ?: throw Exception((result as APIResult.Error).message)

class ImportDataRepository(val authRepo: AuthRepositoryInterface, val userRepo: UserRepository) {
    // The series entry that addSeriesInfoErrorOneStream keeps.
    private var currentSeriesInfo = RecentMoviesInfoModel()
    // Read-only views of currentSeriesInfo, which changes each time a recent series fails to load
    // during import.
    val currentSeriesInfoNameOneStream get() = currentSeriesInfo.name
    val currentSeriesInfoDirectorOneStream get() = currentSeriesInfo.director
    val currentSeriesInfoBackdropOneStream get() = currentSeriesInfo.backdropPath
    val currentSeriesInfoCastOneStream get() = currentSeriesInfo.cast
    val currentSeriesInfoSeriesIDOneStream get() = currentSeriesInfo.streamID
    val currentSeriesInfoPlotOneStream get() = currentSeriesInfo.description
    val currentSeriesInfoGenreOneStream get() = currentSeriesInfo.genre
    val currentSeriesInfoCategoryIDOneStream get() = currentSeriesInfo.categoryID
    val currentSeriesReleaseDateOneStream get() = currentSeriesInfo.releaseDate
    val currentSeriesInfoRatingOneStream get() = currentSeriesInfo.rating
    val currentSeriesInfoCoverOneStream get() = currentSeriesInfo.cover
    val currentSeriesInfoTrailerOneStream get() = currentSeriesInfo.youtubeTrailer
    val currentSeriesInfoLastModifiedOneStream get() = currentSeriesInfo.lastModified
    val currentSeriesInfoTmdbIDOneStream get() = currentSeriesInfo.tmdbID
    val currentSeriesInfoEpisodeRuntimeOneStream get() = currentSeriesInfo.episodeRuntime
    val currentSeriesNumOneStream get() = currentSeriesInfo.num

    // Imports the logged-in account: null, or the failed step's message.
    suspend fun importAll(context: Context): String? = withContext(Dispatchers.IO) {
        // import() runs on the IO dispatcher; the first exception, from an error result in ok() or
        // from the guide parse, ends it there, and its message, or its toString() when it has
        // none, becomes the result.
        try {
            import(context)
            null
        } catch (e: Exception) {
            e.message ?: e.toString()
        }
    }

    private suspend fun import(context: Context) {
        val prefs = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        val user = prefs.getString(AppConst.LOGIN_PREF_USERNAME, "")!!
        val pass = prefs.getString(AppConst.LOGIN_PREF_PASSWORD, "")!!
        val token = prefs.getString(AppConst.LOGIN_PREF_ONESTREAM_TOKEN, "")!!
        val id = Common.getUserID(context)
        val oneStream = Common.getCurrentAPPType(context) == AppConst.TYPE_ONESTREAM
        val db = Common.repo!!
        // A shared holder: each fetch helper receives it and the next line reads its element, so
        // one result lives only until the following fetch.
        val response = Ref.ObjectRef<Any?>()
        val steps = listOf("live", "movies", "series", "epg")
        // The four steps are registered with "0" first; updateImportStatus sets them to "1" only
        // after every fetch and the guide have succeeded, so a failed import never reaches that
        // update.
        userRepo.addImportDataStatusList(ArrayList(steps.map { ImportStatusModel().apply { type = it } }), "0")
        // These wipes run before anything is fetched, so what they remove is not restored when a
        // later step throws.
        userRepo.makeEmptyLiveCategory(id, "", "")
        userRepo.makeEmptyLiveStreams(id, "", "", true)
        userRepo.makeEmptyMovieCategory(id, "", "")
        userRepo.makeEmptyVODStreams(id, "", "", true)
        userRepo.makeEmptySeriesCategories(id, "", "")
        userRepo.makeEmptySeriesStreams(id, "", "", true)
        userRepo.makeEmptyEPGWithUserID(id, "")
        // Categories go in before their streams; each ok() turns an error result into an exception
        // carrying the Error's message.
        if (oneStream) {
            userRepo.addLiveCategoriesOneStream(ok<LiveStreamCategoriesCallbackOneStream>(authRepo.getLiveCategoriesOneStream(token)).content, "")
            userRepo.addAllAvailableChannelOneStreamAPI(ok<LiveStreamsCallbackOneStreamAPI>(authRepo.getLiveStreamsOneStreamAPI(token)).content, "")
            userRepo.addMovieCategoriesOneStream(ok<LiveStreamCategoriesCallbackOneStream>(authRepo.getVodCategoriesOneStreamAPI(token)).content)
            // The helper leaves its result in response.element for ok() on the next line.
            fetchVodStreamsOneStream(response, this, token)
            userRepo.addAllAvailableMoviesOneStreamAPI(ok<VodStreamsCallbackOneStream>(response.element).content, "")
            fetchSeriesCategoriesOneStream(response, this, token)
            userRepo.addSeriesCategoriesOneStream(ok<LiveStreamCategoriesCallbackOneStream>(response.element).content)
            fetchSeriesStreamsOneStream(response, this, token)
            userRepo.addAllSeriesStreamsOneStreamAPI(ok<GetSeriesStreamCallbackOneStream>(response.element).content, "")
        } else {
            userRepo.addLiveCategories(ok(authRepo.getLiveCategories(user, pass)), "")
            userRepo.addAllAvailableChannel(ok(authRepo.getLiveStreams(user, pass)), "")
            userRepo.addMovieCategories(ok(authRepo.getVodCategories(user, pass)), "")
            fetchVodStreams(response, this, user, pass)
            userRepo.addAllAvailableMovies(ok(response.element), "")
            userRepo.addSeriesCategories(ok(authRepo.getSeriesCategories(user, pass)), "")
            fetchSeriesStreams(response, this, user, pass)
            userRepo.addAllSeriesStreams(ok(response.element), "")
        }
        // Called once all new categories are stored; "0,-1" is the list of special category ids
        // passed along.
        userRepo.deleteUnavailableCategoriesFromSortingTable("0,-1")
        // The guide's programmes: the panel's XMLTV.
        val epg = prefs.getString(AppConst.LOGIN_PREF_SERVER_URL_MAG, "") + "/xmltv.php?username=$user&password=$pass"
        // The old guide sources are deleted before the panel one is added; its address is built
        // from username and password in both branches.
        userRepo.deleteAllEPGSources(id, "")
        userRepo.addEPGSource(user, "panel", epg, "1")
        val parser = Xml.newPullParser()
        // Executes synchronously on the IO dispatcher importAll switched to; the parser reads the
        // body as a character stream.
        parser.setInput(AuthAPI.client.newCall(Request.Builder().url(epg).build()).execute().body!!.charStream())
        // XMLTV times are fourteen digits from year to second, a space and a numeric offset such
        // as +0000; Locale.US fixes the digit and text rules regardless of the device language.
        val time = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)
        val programmes = ArrayList<EPGModel>()
        // Only start tags matter; other events yield an empty name that no branch matches. A
        // programme tag opens a new entry, and nextText() puts the text of a following title or
        // desc into the last entry, so those tags must come after their programme.
        while (parser.next() != XmlPullParser.END_DOCUMENT) when (if (parser.eventType == XmlPullParser.START_TAG) parser.name else "") {
            "programme" -> programmes.add(EPGModel().apply {
                channelID = parser.getAttributeValue(null, "channel")
                // parse gives a Date whose time is epoch milliseconds with the offset applied; a
                // missing or malformed attribute throws and ends the import.
                start = time.parse(parser.getAttributeValue(null, "start"))!!.time
                stop = time.parse(parser.getAttributeValue(null, "stop"))!!.time
            })
            "title" -> programmes.last().title = parser.nextText()
            "desc" -> programmes.last().description = parser.nextText()
        }
        db.addEPG(programmes)
        steps.forEach { userRepo.updateImportStatus(it, "1") }
        AppConst.liveFavouritesList = db.getAllFavourites("live", id)
        // Refreshes the continue-watching entries; a failed one stays.
        for (m in db.getRecentMoviesSeriesInfo(id)) {
            val sid = m.streamID!!
            if (m.type == "series") {
                // Series: the episode listing lands in response; anything but a success holding a
                // JSON object counts as a failure.
                if (oneStream) fetchSeriesEpisodesOneStream(response, this, sid, token) else fetchSeriesEpisodes(response, this, user, pass, sid)
                val json = (response.element as? APIResult.Success<*>)?.data as JsonObject?
                if (json == null) {
                    // The failed entry becomes currentSeriesInfo, is passed to
                    // addSeriesInfoErrorOneStream in the token branch, and is not written back.
                    currentSeriesInfo = m
                    if (oneStream) addSeriesInfoErrorOneStream(this)
                    continue
                }
                // The token reply nests the series under content, the other under info. seasons is
                // taken from the top-level array if present, else from that object, e.g. three
                // season objects give seasons = 3; a missing name, or both arrays missing, throws
                // and ends the import.
                val info = json.getAsJsonObject(if (oneStream) "content" else "info")
                m.name = info.get("name").asString
                m.seasons = (json.getAsJsonArray("seasons") ?: info.getAsJsonArray("seasons")).size()
            } else {
                // Movies refresh only the name, from content.name or info.name; an error result or
                // a null name skips the entry, and the player_api path needs a numeric id for
                // toInt().
                m.name = (if (oneStream) (authRepo.vodInfoOneStream(sid, token) as? APIResult.Success)?.data?.content?.name
                else (authRepo.vodInfo(user, pass, sid.toInt()) as? APIResult.Success)?.data?.info?.name) ?: continue
            }
            if (oneStream) userRepo.addToRecentMoviesSeriesInfoTableOneStream(m) else userRepo.addToRecentMoviesSeriesInfoTable(m, "", id)
        }
    }
}
