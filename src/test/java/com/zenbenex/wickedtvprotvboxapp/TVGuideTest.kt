/*
 * Drives TVGuideActivity on a landscape TV configuration with channels A and B in News and C in
 * Sports. C is the favourite, and each channel has 48 two-hour programmes starting yesterday at
 * midnight. The tests cover the category list, grid slots, the day and time-of-day filters, jump
 * to live, D-pad and back rules, a late category load, right-to-left sidebar keys and the preview
 * player. Before each test, login stores the user and panel URL and fills the database; start then
 * builds the activity and waits for the loader to hide and the grid to fill. Back presses go
 * through the callback dispatcher that setEnableOnBackInvokedCallback turns on.
 */
package com.zenbenex.wickedtvprotvboxapp

import android.net.Uri
import android.os.Bundle
import android.text.format.DateFormat
import android.view.*
import android.view.KeyEvent.*
import android.widget.TextView
import androidx.core.view.children
import com.zenbenex.wickedtvprotvboxapp.activity.TVGuideActivity
import com.zenbenex.wickedtvprotvboxapp.callback.LiveStreamCategoriesCallback
import com.zenbenex.wickedtvprotvboxapp.callback.LiveStreamsCallback
import com.zenbenex.wickedtvprotvboxapp.fragment.EpgFragment
import com.zenbenex.wickedtvprotvboxapp.model.EPGModel
import com.zenbenex.wickedtvprotvboxapp.model.FavouriteDBModel
import com.zenbenex.wickedtvprotvboxapp.utils.AppConst
import com.zenbenex.wickedtvprotvboxapp.utils.Common
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowApplication
import org.robolectric.util.ReflectionHelpers
import java.util.Calendar
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class TVGuideTest {
    private lateinit var a: TVGuideActivity
    /**
     * Looked up on each use, since the fragment is only attached once the activity has set up.
     */
    private val f get() = a.supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment
    private val hour = 3_600_000L
    /**
     * Today's local midnight in milliseconds; programme times and the expected filter date are
     * built from it.
     */
    private val midnight = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis
    /**
     * The current hour when the test object is created; the expected grid slots follow from it.
     */
    private val nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)


    @Before
    fun login() {
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0).edit()
            .putInt(AppConst.LOGIN_PREF_USER_ID, 1).putString(AppConst.LOGIN_PREF_USERNAME, "demo")
            .putString(AppConst.LOGIN_PREF_PASSWORD, "demo123").putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, "http://server.test/").commit()
        val repo = Common.repo!!
        repo.addLiveCategories(listOf(LiveStreamCategoriesCallback("1", "News", 0), LiveStreamCategoriesCallback("2", "Sports", 0)), "api")
        // Channels A, B and C get stream IDs 101, 102 and 103 and EPG IDs equal to their letters;
        // only C goes in category 2.
        repo.addAllAvailableChannel("ABC".mapIndexed { i, c ->
            LiveStreamsCallback(i, "$c", "live", 101 + i, null, "$c", "0", if (c == 'C') "2" else "1")
        }, "api")
        // 2-hour programmes, yesterday to the day after tomorrow
        repo.addEPG("ABC".flatMap { c ->
            (0 until 48).map { i -> EPGModel().apply { channelID = "$c"; start = midnight - 24 * hour + i * 2 * hour; stop = start + 2 * hour; title = "$c@${i * 2 % 24}" } }
        })
        // Stream 103 is channel C. The same model goes into the table and into
        // AppConst.liveFavouritesList, so the two agree.
        val fav = FavouriteDBModel().apply { streamID = "103" }
        repo.addToFavourite(fav, "live")
        AppConst.liveFavouritesList = arrayListOf(fav)
        ShadowApplication.setEnableOnBackInvokedCallback(true)
    }

    private fun start() {
        a = Robolectric.buildActivity(TVGuideActivity::class.java).setup().get()
        // the activity's key rules read the shadow's currentFocus
        a.window.decorView.viewTreeObserver.addOnGlobalFocusChangeListener { _, v -> shadowOf(a).setCurrentFocus(v) }
        idleUntil { !a.checkLoaderisVisible() && grid().isNotEmpty() }
    }

    /**
     * Collects every TextView's text depth first, so a grid row reads as the channel name followed
     * by its programme cells.
     */
    private fun texts(v: View): List<String> =
        if (v is TextView) listOf(v.text.toString()) else (v as ViewGroup).children.flatMap { texts(it) }.toList()

    private fun grid() = (view(R.id.epg_grid) as ViewGroup?)?.children.orEmpty().map { texts(it) }.toList()
    /**
     * Drops the channel name and keeps what follows the first space in each cell, which is the
     * programme title.
     */
    private fun titles(row: Int) = grid()[row].drop(1).map { it.substringAfter(' ') }
    /**
     * The first programme cell of a row: the row, then its first child group, then that group's
     * first child.
     */
    private fun cell(row: Int) = ((f.programGuideGrid!!.getChildAt(row) as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0)
    private fun view(id: Int) = a.findViewById<View>(id)
    private fun key(code: Int) = a.onKeyDown(code, KeyEvent(ACTION_DOWN, code))
    /**
     * Calls the topmost registered back callback directly, instead of sending a key.
     */
    private fun back() = a.window.decorView.viewRootImpl.onBackInvokedDispatcher.topCallback!!.onBackInvoked()

    @Test
    fun guideListsCategoriesAndGrid() {
        start()
        val cats = a.findViewById<ViewGroup>(R.id.epg_categories)
        assertEquals(listOf("All (3)", "Favourites (1)", "News (2)", "Sports (1)"), texts(cats))
        // The grid shows the block starting at the current hour rounded down to a multiple of 6.
        // For example, 14:00 gives 12, so row A lists A@12, A@14 and A@16.
        val slot = nowHour / 6 * 6
        assertEquals(listOf("A", "B"), grid().map { it[0] })
        assertEquals(listOf(slot, slot + 2, slot + 4).map { "A@$it" }, titles(0))
        // Child 3 is Sports, whose only channel is C.
        cats.getChildAt(3).performClick()
        idleUntil { grid().map { it[0] } == listOf("C") }
    }

    @Test
    fun filtersAndJumpToLive() {
        start()
        view(R.id.programguide_day_filter).performClick()
        assertEquals(View.VISIBLE, view(R.id.epg_shadow).visibility)
        // Item 2 of the day dialog picks tomorrow, as the date check below shows; once the dialog
        // closes, the shadow overlay hides.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        idleUntil { view(R.id.epg_shadow).visibility == View.GONE }
        view(R.id.programguide_time_of_day_filter).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3)
        // Item 3 of the time-of-day dialog is Evening, whose block starts at 18:00 and gives A@18,
        // A@20 and A@22.
        idleUntil { titles(0) == listOf("A@18", "A@20", "A@22") }
        // 30 hours after midnight lands in the middle of tomorrow, so the date holds even on a 23-
        // or 25-hour day.
        val tomorrow = DateFormat.format("EEE d MMM", midnight + 30 * hour).toString()
        assertEquals(listOf(tomorrow, "Evening"), listOf(a.programGuideSelectedDate, a.programGuideSelectedTimeOfDay))
        view(R.id.epg_options).performClick()
        assertEquals("Evening", (view(R.id.tv_time_of_day) as TextView).text.toString())
        // Jump to live closes the sidebar and focuses row A's current programme, whose title hour
        // is the current hour rounded down to even; for example, 15 gives A@14.
        view(R.id.cl_jump_to_live).performClick()
        assertFalse(f.checkSidebarIsOpen())
        idleUntil { (a.currentFocus as? TextView)?.text?.endsWith("A@${nowHour / 2 * 2}") == true }
    }

    @Test
    fun keyRules() {
        start()
        view(R.id.epg_options).performClick()
        // With the sidebar open, D-pad left is consumed and closes it in a left-to-right layout.
        assertTrue(key(KEYCODE_DPAD_LEFT))
        assertFalse(f.checkSidebarIsOpen())
        view(R.id.epg_options).performClick()
        back()
        assertFalse(f.checkSidebarIsOpen())
        view(R.id.programguide_day_filter).requestFocus()
        // The first down press from the day filter moves focus into the grid.
        assertTrue(key(KEYCODE_DPAD_DOWN))
        assertTrue(f.programGuideGrid!!.hasFocus())
        view(R.id.programguide_day_filter).requestFocus()
        // A second down press right away is consumed without moving focus; after waiting 260 ms,
        // the same key reaches the grid again.
        assertTrue(key(KEYCODE_DPAD_DOWN))
        assertEquals(R.id.programguide_day_filter, a.currentFocus!!.id)
        Thread.sleep(260)
        key(KEYCODE_DPAD_DOWN)
        assertTrue(f.programGuideGrid!!.hasFocus())
        cell(1).requestFocus()
        // Back from a grid cell returns focus to the day filter, and a second back finishes the
        // activity.
        back()
        assertEquals(R.id.programguide_day_filter, a.currentFocus!!.id)
        back()
        assertTrue(a.isFinishing)
    }

    @Test
    fun backLeavesWithoutGuide() {
        // With app type m3u no guide fragment is added, and back alone finishes the activity.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0).edit()
            .putString(AppConst.LOGIN_PREF_APP_TYPE, AppConst.TYPE_M3U).commit()
        a = Robolectric.buildActivity(TVGuideActivity::class.java).setup().get()
        // liveListDetailAvailable is set once the category load has finished.
        idleUntil { a.liveListDetailAvailable != null }
        assertNull(a.supportFragmentManager.findFragmentByTag("epg_fragment"))
        back()
        assertTrue(a.isFinishing)
    }

    @Test
    fun guideLoadsWhenCategoriesArriveAfterStop() {
        // the category load waits until the activity has stopped and saved its state
        val gate = CountDownLatch(1)
        // size blocks on the latch, so the background load stalls on the favourites list until the
        // activity has stopped and saved its state. The result then arrives while the activity is
        // stopped, and the guide must still appear after start and resume.
        AppConst.liveFavouritesList = object : ArrayList<FavouriteDBModel>() {
            override val size: Int get() = super.size.also { gate.await() }
        }
        val c = Robolectric.buildActivity(TVGuideActivity::class.java).setup().pause().stop().saveInstanceState(Bundle())
        a = c.get()
        gate.countDown()
        idleUntil { a.liveListDetailAvailable != null }
        c.start().resume()
        idleUntil { grid().isNotEmpty() }
    }

    @Test
    @Config(qualifiers = "+ar")
    fun rtlRightClosesSidebar() {
        start()
        view(R.id.epg_options).performClick()
        // The ar qualifier gives a right-to-left layout, where left opens the sidebar and right
        // closes it.
        assertTrue(key(KEYCODE_DPAD_LEFT))
        assertTrue(f.checkSidebarIsOpen())
        key(KEYCODE_DPAD_RIGHT)
        assertFalse(f.checkSidebarIsOpen())
    }

    @Test
    fun playerPreviewFullScreenBack() {
        start()
        val preview = view(R.id.epg_preview)
        // The first click plays the cell's channel in the preview. The URL is built from the
        // server, live, username, password and stream ID, with a .ts ending, and the User-Agent
        // header comes from AppConst.userAgent. A second click on the playing cell goes full
        // screen.
        cell(0).performClick()
        assertEquals("http://server.test/live/demo/demo123/101.ts", ReflectionHelpers.getField<Uri>(preview, "mUri").toString())
        assertEquals(mapOf("User-Agent" to AppConst.userAgent), ReflectionHelpers.getField<Map<String, String>>(preview, "mHeaders"))
        assertTrue(a.isChannelPlaying)
        cell(0).performClick()
        assertTrue(a.fullScreen())
        // Back leaves full screen and puts focus back on the cell that opened it.
        back()
        assertFalse(a.fullScreen())
        assertSame(cell(0), a.currentFocus)
        // A click on the preview followed by the back key also leaves the guide out of full
        // screen.
        preview.performClick()
        key(KEYCODE_BACK)
        assertFalse(a.fullScreen())
    }
}
