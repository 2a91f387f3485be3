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
    private var c = RecentMoviesInfoModel()
    val currentSeriesInfoNameOneStream get() = c.name
    val currentSeriesInfoDirectorOneStream get() = c.director
    val currentSeriesInfoBackdropOneStream get() = c.backdropPath
    val currentSeriesInfoCastOneStream get() = c.cast
    val currentSeriesInfoSeriesIDOneStream get() = c.streamID
    val currentSeriesInfoPlotOneStream get() = c.description
    val currentSeriesInfoGenreOneStream get() = c.genre
    val currentSeriesInfoCategoryIDOneStream get() = c.categoryID
    val currentSeriesReleaseDateOneStream get() = c.releaseDate
    val currentSeriesInfoRatingOneStream get() = c.rating
    val currentSeriesInfoCoverOneStream get() = c.cover
    val currentSeriesInfoTrailerOneStream get() = c.youtubeTrailer
    val currentSeriesInfoLastModifiedOneStream get() = c.lastModified
    val currentSeriesInfoTmdbIDOneStream get() = c.tmdbID
    val currentSeriesInfoEpisodeRuntimeOneStream get() = c.episodeRuntime
    val currentSeriesNumOneStream get() = c.num

    // Imports the logged-in account: null, or the failed step's message.
    suspend fun importAll(context: Context): String? = withContext(Dispatchers.IO) {
        try {
            import(context)
            null
        } catch (e: Exception) {
            e.message ?: e.toString()
        }
    }

    private suspend fun import(context: Context) {
        val p = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        val user = p.getString(AppConst.LOGIN_PREF_USERNAME, "")!!
        val pass = p.getString(AppConst.LOGIN_PREF_PASSWORD, "")!!
        val token = p.getString(AppConst.LOGIN_PREF_ONESTREAM_TOKEN, "")!!
        val id = Common.getUserID(context)
        val os = Common.getCurrentAPPType(context) == AppConst.TYPE_ONESTREAM
        val a = authRepo
        val u = userRepo
        val db = Common.repo!!
        val r = Ref.ObjectRef<Any?>()
        val steps = listOf("live", "movies", "series", "epg")
        u.addImportDataStatusList(ArrayList(steps.map { ImportStatusModel().apply { type = it } }), "0")
        u.makeEmptyLiveCategory(id, "", "")
        u.makeEmptyLiveStreams(id, "", "", true)
        u.makeEmptyMovieCategory(id, "", "")
        u.makeEmptyVODStreams(id, "", "", true)
        u.makeEmptySeriesCategories(id, "", "")
        u.makeEmptySeriesStreams(id, "", "", true)
        u.makeEmptyEPGWithUserID(id, "")
        if (os) {
            u.addLiveCategoriesOneStream(ok<LiveStreamCategoriesCallbackOneStream>(a.getLiveCategoriesOneStream(token)).content, "")
            u.addAllAvailableChannelOneStreamAPI(ok<LiveStreamsCallbackOneStreamAPI>(a.getLiveStreamsOneStreamAPI(token)).content, "")
            u.addMovieCategoriesOneStream(ok<LiveStreamCategoriesCallbackOneStream>(a.getVodCategoriesOneStreamAPI(token)).content)
            fetchVodStreamsOneStream(r, this, token)
            u.addAllAvailableMoviesOneStreamAPI(ok<VodStreamsCallbackOneStream>(r.element).content, "")
            fetchSeriesCategoriesOneStream(r, this, token)
            u.addSeriesCategoriesOneStream(ok<LiveStreamCategoriesCallbackOneStream>(r.element).content)
            fetchSeriesStreamsOneStream(r, this, token)
            u.addAllSeriesStreamsOneStreamAPI(ok<GetSeriesStreamCallbackOneStream>(r.element).content, "")
        } else {
            u.addLiveCategories(ok(a.getLiveCategories(user, pass)), "")
            u.addAllAvailableChannel(ok(a.getLiveStreams(user, pass)), "")
            u.addMovieCategories(ok(a.getVodCategories(user, pass)), "")
            fetchVodStreams(r, this, user, pass)
            u.addAllAvailableMovies(ok(r.element), "")
            u.addSeriesCategories(ok(a.getSeriesCategories(user, pass)), "")
            fetchSeriesStreams(r, this, user, pass)
            u.addAllSeriesStreams(ok(r.element), "")
        }
        u.deleteUnavailableCategoriesFromSortingTable("0,-1")
        // The guide's programmes: the panel's XMLTV.
        val epg = p.getString(AppConst.LOGIN_PREF_SERVER_URL_MAG, "") + "/xmltv.php?username=$user&password=$pass"
        u.deleteAllEPGSources(id, "")
        u.addEPGSource(user, "panel", epg, "1")
        val x = Xml.newPullParser()
        x.setInput(AuthAPI.client.newCall(Request.Builder().url(epg).build()).execute().body!!.charStream())
        val time = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)
        val programmes = ArrayList<EPGModel>()
        while (x.next() != XmlPullParser.END_DOCUMENT) when (if (x.eventType == XmlPullParser.START_TAG) x.name else "") {
            "programme" -> programmes.add(EPGModel().apply {
                channelID = x.getAttributeValue(null, "channel")
                start = time.parse(x.getAttributeValue(null, "start"))!!.time
                stop = time.parse(x.getAttributeValue(null, "stop"))!!.time
            })
            "title" -> programmes.last().title = x.nextText()
            "desc" -> programmes.last().description = x.nextText()
        }
        db.addEPG(programmes)
        steps.forEach { u.updateImportStatus(it, "1") }
        AppConst.liveFavouritesList = db.getAllFavourites("live", id)
        // Refreshes the continue-watching entries; a failed one stays.
        for (m in db.getRecentMoviesSeriesInfo(id)) {
            val sid = m.streamID!!
            if (m.type == "series") {
                if (os) fetchSeriesEpisodesOneStream(r, this, sid, token) else fetchSeriesEpisodes(r, this, user, pass, sid)
                val json = (r.element as? APIResult.Success<*>)?.data as JsonObject?
                if (json == null) {
                    c = m
                    if (os) addSeriesInfoErrorOneStream(this)
                    continue
                }
                val info = json.getAsJsonObject(if (os) "content" else "info")
                m.name = info.get("name").asString
                m.seasons = (json.getAsJsonArray("seasons") ?: info.getAsJsonArray("seasons")).size()
            } else {
                m.name = (if (os) (a.vodInfoOneStream(sid, token) as? APIResult.Success)?.data?.content?.name
                else (a.vodInfo(user, pass, sid.toInt()) as? APIResult.Success)?.data?.info?.name) ?: continue
            }
            if (os) u.addToRecentMoviesSeriesInfoTableOneStream(m) else u.addToRecentMoviesSeriesInfoTable(m, "", id)
        }
    }
}
