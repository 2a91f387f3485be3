/*
 * Runs the launcher end to end against the panel at PanelStandIn.url. A good login imports
 * categories, streams and EPG, saves the server URL and opens the dashboard. A OneStream login
 * reuses an existing user row and refreshes its continue-watching entries from the panel. A wrong
 * password or an account at its connection limit keeps the launcher open. An import with bad
 * credentials stops before the EPG, and startApp renders the launcher to a PNG. Both accounts
 * import 5 live, 2 movie and 1 series streams into the shared database behind Common.repo.
 */
package com.zenbenex.wickedtvprotvboxapp

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.KeyEvent
import android.widget.*
import com.zenbenex.wickedtvprotvboxapp.activity.DashboardTVActivity
import com.zenbenex.wickedtvprotvboxapp.activity.LoginActivity
import com.zenbenex.wickedtvprotvboxapp.model.MultiUserDBModel
import com.zenbenex.wickedtvprotvboxapp.model.RecentMoviesInfoModel
import com.zenbenex.wickedtvprotvboxapp.utils.AppConst
import com.zenbenex.wickedtvprotvboxapp.utils.Common
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

// The launcher against the panel stand-in: login, import, the dashboard.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest {
    private val app get() = RuntimeEnvironment.getApplication() as MyApplication
    private val db get() = Common.repo!!


    // Fills in the launcher, logs in and waits until the dashboard opens or the status says why not.
    private fun login(user: String, pass: String, oneStream: Boolean = false): LoginActivity {
        // setup runs create through resume, so the views exist before the fields are filled.
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        a.findViewById<EditText>(R.id.et_panel_url).setText(PanelStandIn.url)
        a.findViewById<EditText>(R.id.et_username).setText(user)
        a.findViewById<EditText>(R.id.et_password).setText(pass)
        // The checked radio button picks the API or the OneStream login path.
        a.findViewById<RadioButton>(if (oneStream) R.id.rb_onestream else R.id.rb_api).isChecked = true
        a.findViewById<Button>(R.id.btn_login).performClick()
        val status = a.findViewById<TextView>(R.id.tv_status)
        // Waits up to 20 seconds. The wait ends when the activity finishes after opening the
        // dashboard, or when the status text changes away from the logging-in message, which is
        // how failures show.
        idleUntil(20_000) { a.isFinishing || status.text.isNotEmpty() && status.text.toString() != a.getString(R.string.logging_in) }
        return a
    }

    private fun assertOpensDashboard(a: Activity) {
        assertTrue(a.isFinishing)
        // Both must hold: the launcher finishes itself, and the intent it queued targets the
        // dashboard.
        assertEquals(DashboardTVActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun xtreamLoginImportsAndOpensTheDashboard() {
        assertOpensDashboard(login("demo", "demo123"))
        assertEquals(3, db.getAllLiveCategories().size)
        // Counts per type, in the order live, movie, series.
        assertEquals(listOf(5, 2, 1), listOf("live", "movie", "series").map { db.getStreamsCount(it) })
        assertTrue(db.getEPG("news1", 0, Long.MAX_VALUE).first().title!!.startsWith("News One "))
        // The stored server URL is the panel URL without its trailing slash, the same form the
        // OneStream user row is built with below.
        assertEquals(PanelStandIn.url.trimEnd('/'), app.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0)
            .getString(AppConst.LOGIN_PREF_SERVER_URL_MAG, null))
        // A later start goes straight to the dashboard.
        assertOpensDashboard(Robolectric.buildActivity(LoginActivity::class.java).create().get())
    }

    @Test
    fun oneStreamLoginImportsAndRefreshesContinueWatching() {
        // The user row is created first with the same name, server URL and type the login will
        // use. The login must find this row and keep its ID, as checked after it.
        val id = db.getLoggedInUserAutoID(MultiUserDBModel().apply {
            username = "onestream"; serverUrl = PanelStandIn.url.trimEnd('/'); appType = AppConst.TYPE_ONESTREAM
        })
        // 999: a series the panel no longer knows, kept as it was
        for ((sid, kind) in listOf("301" to "series", "999" to "series", "201" to "movie")) {
            // Each entry starts with the name old and the cover c<id>. After login, 301 and 201
            // take the panel's names, while 999 keeps both.
            db.addToRecentMoviesSeriesInfoTableOneStream(RecentMoviesInfoModel().apply {
                streamID = sid; type = kind; name = "old"; cover = "c$sid"; userID = id
            })
        }
        assertOpensDashboard(login("onestream", "os123", oneStream = true))
        assertEquals(id, Common.getUserID(app))
        assertEquals(listOf(5, 2, 1), listOf("live", "movie", "series").map { db.getStreamsCount(it) })
        assertNotNull(db.getEPGTimeRange())
        val recent = db.getRecentMoviesSeriesInfo(id).associateBy { it.streamID }
        assertEquals(listOf("City Lights", "old", "Fast Road"), listOf("301", "999", "201").map { recent[it]!!.name })
        // The refreshed series entry also gains its season count from the panel.
        assertEquals(1, recent["301"]!!.seasons)
        assertEquals("c999", recent["999"]!!.cover)
    }

    @Test
    fun wrongPasswordShowsTheErrorAndStays() {
        val a = login("demo", "wrong")
        assertFalse(a.isFinishing)
        // The status shows the HTTP code and message built by safeApiCall. No user ID is saved, so
        // it reads -1.
        assertEquals("HTTP 401 Unauthorized", a.findViewById<TextView>(R.id.tv_status).text.toString())
        assertEquals(-1, Common.getUserID(a))
    }

    @Test
    fun accountAtItsConnectionLimitShowsTheDialogAndBackDismissesIt() {
        // This account is at its connection limit, so the login shows a dialog instead of opening
        // the dashboard.
        val a = login("maxed", "maxed123")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertFalse(a.isFinishing)
        // A single ACTION_DOWN back key is enough to dismiss the dialog.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun importStopsAtTheFailedStep() {
        // Credentials with a wrong password and user 1 are stored as if someone were logged in, so
        // importAll runs without the login screen.
        app.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0).edit().putString(AppConst.LOGIN_PREF_USERNAME, "demo")
            .putString(AppConst.LOGIN_PREF_PASSWORD, "wrong").putInt(AppConst.LOGIN_PREF_USER_ID, 1).commit()
        app.createRepositories(PanelStandIn.url, PanelStandIn.url)
        // importAll returns the failing step's message; the EPG range staying null shows that the
        // later steps never ran.
        assertEquals("HTTP 401 Unauthorized", runBlocking { app.importRepo!!.importAll(app) })
        assertNull(db.getEPGTimeRange())
    }

    // The start command: saves the launcher as target/screenshots/launcher.png.
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    fun startApp() {
        // The mdpi qualifier makes one dp one pixel, so the bitmap matches the 960 by 540 decor
        // view.
        val root = Robolectric.buildActivity(LoginActivity::class.java).setup().get().window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the test run's working directory; mkdirs creates
        // target/screenshots when it is missing.
        val file = File("target/screenshots/launcher.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(file.length() > 0)
    }
}
