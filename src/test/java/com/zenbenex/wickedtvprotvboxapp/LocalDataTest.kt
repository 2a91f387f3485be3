/*
 * Exercises the local database through the user repository built by
 * MyApplication.createRepositories and through the global Common.repo. login writes the user ID to
 * preferences, and the writes and reads that follow belong to that user. Calling login again
 * switches user without clearing anything. The tests expect channels, favourites, recent entries
 * and counts to be scoped to that ID, and clears to touch only the current user's rows.
 */
package com.zenbenex.wickedtvprotvboxapp

import com.zenbenex.wickedtvprotvboxapp.callback.*
import com.zenbenex.wickedtvprotvboxapp.model.*
import com.zenbenex.wickedtvprotvboxapp.utils.AppConst
import com.zenbenex.wickedtvprotvboxapp.utils.Common
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalDataTest {
    private val app = RuntimeEnvironment.getApplication() as MyApplication
    private val repo = Common.repo!!

    private fun login(id: Int) =
        app.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0).edit().putInt(AppConst.LOGIN_PREF_USER_ID, id).commit()

    /**
     * The stream ID equals id and the EPG channel is epg<id>. The first argument falls as id rises
     * (9, 8, 7), which matches the ch3, ch2, ch1 order of the guide reads below.
     */
    private fun channel(id: Int, category: String) = LiveStreamsCallback(10 - id, "ch$id", "live", id, null, "epg$id", "0", category)

    /**
     * Category 1 gets two channels and category 2 gets one, which gives the live counters 2 and 1
     * checked in the first test.
     */
    private fun addChannels() = repo.addAllAvailableChannel(listOf(channel(1, "1"), channel(2, "1"), channel(3, "2")), "")

    @Test
    fun userRepositoryCallsOnTheAppsDatabase() = runBlocking {
        // These URLs are never contacted here; only local database calls follow.
        app.createRepositories("http://127.0.0.1:1/", "http://127.0.0.1:1/")
        val u = app.userRepo!!
        val user = MultiUserDBModel().apply { username = "demo"; serverUrl = "http://127.0.0.1:1/"; appType = AppConst.TYPE_API }
        // Asking twice with the same user gives the same ID, so the lookup adds a user only when
        // none matches.
        val id = u.getLoggedInUserAutoID(user)
        assertEquals(id, u.getLoggedInUserAutoID(user))
        assertEquals(listOf(1, 1), listOf(u.checkUserExists(id), u.getAllUsers()!!.size))
        login(id)
        u.addImportDataStatusList(arrayListOf(ImportStatusModel().apply { type = "live" }, ImportStatusModel().apply { type = "movies" }), "0")
        u.updateImportStatus("live", "1")
        // Both status rows are counted, including the updated one.
        assertEquals(2, u.getImportTableCount(""))
        u.addLiveCategories(listOf(LiveStreamCategoriesCallback("1", "News", 0), LiveStreamCategoriesCallback("2", "Sport", 0)), "")
        u.addAllAvailableChannel(listOf(channel(1, "1"), channel(2, "1"), channel(3, "2")), "")
        // The counters come from the channel rows just added: 2 in category 1 and 1 in category 2.
        assertEquals(listOf(2, 1), u.getAllLiveCategoriesFromMainTable()!!.map { it!!.liveStreamCounter })
        u.addMovieCategories(listOf(VodCategoriesCallback("5", "Top", 0), VodCategoriesCallback("6", "Sub", 5)), "")
        // Only category 5 has parent 0; category 6 is its child and is left out.
        assertEquals(listOf("5"), u.getAllMovieCategoriesHavingParentIdZeroForParental()!!.map { it!!.liveStreamCategoryID })
        u.addAllSeriesStreamsOneStreamAPI(arrayListOf(GetSeriesStreamCallbackOneStream.Content("s1", 1, "Show", "7", "c.png", null, "5")), "")
        assertEquals("s1 c.png", u.getLastAddedSeriesOneStreamAPI("", id)!!.map { "${it!!.seriesID} ${it.cover}" }[0])
        // A null list gives false instead of throwing.
        assertEquals(false, u.addAllAvailableChannelOneStreamAPI(null, ""))
        u.addSortingCategories(arrayListOf("1", "9", "-1").mapTo(ArrayList()) { c -> SortingModelClass().apply { categoryID = c; type = "live" } })
        // The string lists the category IDs to drop, so -1 goes while 1 and 9 stay, which leaves 2
        // rows.
        u.deleteUnavailableCategoriesFromSortingTable("-1, 0")
        assertEquals(2, u.sortingTableCount())
        // false leaves the table untouched and true empties it.
        u.makeEmptySortingTable(false)
        assertEquals(2, u.sortingTableCount())
        u.makeEmptySortingTable(true)
        assertEquals(0, u.sortingTableCount())
        u.addEPGSource("demo", "panel", "http://127.0.0.1:1/xmltv.php", "1")
        assertEquals(true, u.getPanelEPGSource(id) != null)
        u.addToRecentMoviesSeriesInfoTable(RecentMoviesInfoModel().apply { type = "movie"; streamID = "4" }, "", id)
        u.addToRecentMoviesSeriesInfoTableOneStream(RecentMoviesInfoModel().apply { type = "series"; streamID = "s1" })
        // This deletes the movie row added with the user ID. The series row added through the
        // OneStream call is still read back for id.
        u.deleteFromRecentMoviesSeriesInfoTable(id)
        assertEquals(listOf("s1"), repo.getRecentMoviesSeriesInfo(id).map { it.streamID })
        // The final list shows that the import status, live streams, recent entries, EPG source
        // and the user record are all gone.
        u.deleteDataForUser(id)
        u.deleteUserAPI(id)
        assertEquals(listOf(0, 0, 0, null, 0), listOf(u.getImportTableCount(""), repo.getStreamsCount("live"),
            repo.getRecentMoviesSeriesInfo(id).size, u.getPanelEPGSource(id), u.checkUserExists(id)))
    }

    @Test
    fun rowsBelongToTheirUserAndClearsArePerUser() {
        // Both users get the same three channels; the count only ever shows the logged-in user's
        // rows.
        login(1)
        addChannels()
        login(2)
        addChannels()
        // With false nothing is cleared. With true user 2's channels go while user 1's remain, as
        // the count after switching back shows.
        repo.makeEmptyLiveStreams(2, "", "", false)
        assertEquals(3, repo.getStreamsCount("live"))
        repo.makeEmptyLiveStreams(2, "", "", true)
        assertEquals(0, repo.getStreamsCount("live"))
        login(1)
        assertEquals(3, repo.getStreamsCount("live"))
    }

    @Test
    fun guideReadsAllFavouritesCategoryAndProgrammes() {
        login(1)
        addChannels()
        fun read(category: String) = repo.getAllLiveStreamsWithCategoryId(category).map { it.name }
        // Category 0 reads every channel, a real category reads only its own, and -1 reads the
        // favourites, which stay empty until one is added.
        assertEquals(listOf(listOf("ch3", "ch2", "ch1"), listOf("ch2", "ch1"), listOf<String>()), listOf(read("0"), read("1"), read("-1")))
        repo.addToFavourite(FavouriteDBModel().apply { streamID = "2" }, "live")
        assertEquals(listOf("ch2"), read("-1"))
        // Takes the stream ID and the user ID.
        repo.deleteFavourite("2", 1)
        assertEquals(listOf<String>(), read("-1"))
        repo.addEPG(listOf(0L, 10L, 20L).map { s -> EPGModel().apply { channelID = "epg1"; title = "t$s"; start = s; stop = s + 10 } })
        // Programmes start at 0, 10 and 20 and each lasts 10. The window 5 to 20 picks t0 (0–10)
        // and t10 (10–20), which overlap it, but not t20, which starts exactly at the window's
        // end.
        assertEquals(listOf("t0", "t10"), repo.getEPG("epg1", 5, 20).map { it.title })
        // The range runs from the earliest start, 0, to the latest stop, 30.
        assertEquals(Pair(0L, 30L), repo.getEPGTimeRange())
    }
}
