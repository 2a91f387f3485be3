/*
 * Checks that the dashboard's continue-watching row lists the recent entries stored for the
 * logged-in user. A long press toggles an entry's favourite state in three places: the adapter
 * list, the heart icon and the favourites table. The TV guide and settings buttons must start
 * their activities. The user ID is written to preferences and the rows are added through
 * Common.repo before the activity is built, because the activity reads them during setup. Each
 * change lands asynchronously, so every check waits with idleUntil before it asserts.
 */
package com.zenbenex.wickedtvprotvboxapp

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbenex.wickedtvprotvboxapp.activity.DashboardTVActivity
import com.zenbenex.wickedtvprotvboxapp.activity.SettingsActivity
import com.zenbenex.wickedtvprotvboxapp.activity.TVGuideActivity
import com.zenbenex.wickedtvprotvboxapp.adapter.ContinueWatchingMoviesSeriesAdapter
import com.zenbenex.wickedtvprotvboxapp.model.RecentMoviesInfoModel
import com.zenbenex.wickedtvprotvboxapp.utils.AppConst
import com.zenbenex.wickedtvprotvboxapp.utils.Common
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DashboardTVActivityTest {

    /**
     * Builds a recent entry whose num equals its stream ID, with the category fixed at 5.
     */
    private fun recent(type: String, id: String, name: String) = RecentMoviesInfoModel().also {
        it.type = type; it.streamID = id; it.name = name; it.categoryID = "5"; it.num = id
    }

    @Test
    fun favouritesAndEntries() {
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0)
            .edit().putInt(AppConst.LOGIN_PREF_USER_ID, 3).commit()
        val repo = Common.repo!!
        repo.addToRecentMoviesSeriesInfoTable(recent("movie", "11", "Movie"), "api", 3)
        repo.addToRecentMoviesSeriesInfoTable(recent("series", "22", "Series"), "api", 3)
        val activity = Robolectric.buildActivity(DashboardTVActivity::class.java).setup().get()
        val row = activity.findViewById<RecyclerView>(R.id.rv_continue_watching)
        idleUntil { row.childCount == 2 }
        val items = (row.adapter as ContinueWatchingMoviesSeriesAdapter).list
        fun item(name: String) = (0 until row.childCount).map { row.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_name).text == name }
        fun favs(type: String) = repo.getAllFavourites(type, 3).map { it.streamID }
        // True only when the adapter's model and the row's icon agree; the icon is GONE, not
        // INVISIBLE, when the entry is not a favourite.
        fun shows(name: String, fav: Boolean) = items.first { it.name == name }.isFavourite == fav &&
            item(name).findViewById<View>(R.id.iv_favorite).visibility == (if (fav) View.VISIBLE else View.GONE)

        item("Movie").performLongClick()
        idleUntil { shows("Movie", true) }
        // A movie entry is stored under the favourites type vod, while a series entry keeps the
        // type series.
        assertEquals(listOf("11"), favs("vod"))
        item("Series").performLongClick()
        idleUntil { shows("Series", true) }
        assertEquals(listOf("22"), favs("series"))
        // A second long press on the same entry removes it, which leaves the series favourites
        // empty.
        item("Series").performLongClick()
        idleUntil { shows("Series", false) }
        assertEquals(listOf<String>(), favs("series"))

        // nextStartedActivity consumes the queued intent, so each call returns the activity
        // started by the click just before it.
        fun started() = shadowOf(activity).nextStartedActivity.component!!.className
        activity.findViewById<View>(R.id.btn_tv_guide).performClick()
        assertEquals(TVGuideActivity::class.java.name, started())
        activity.findViewById<View>(R.id.btn_settings).performClick()
        assertEquals(SettingsActivity::class.java.name, started())
    }
}
