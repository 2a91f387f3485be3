/*
 * Checks the settings screen. The back arrow fades in on resume, and the user-agent field starts
 * focused, holding the default. Saving a non-empty value stores it, updates AppConst.userAgent and
 * reaches panel requests; saving an empty one is refused. The controller is driven step by step so
 * the alpha can be read before and after resume.
 */
package com.zenbenex.wickedtvprotvboxapp

import android.view.View
import android.widget.EditText
import com.zenbenex.wickedtvprotvboxapp.activity.SettingsActivity
import com.zenbenex.wickedtvprotvboxapp.network.AuthAPI
import com.zenbenex.wickedtvprotvboxapp.utils.AppConst
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private fun open() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    @Test
    fun userAgentSavedAndApplied() {
        // The back arrow's fade starts at alpha 0 once the activity is created and ends at 1.
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).create().start().postCreate(null)
        val activity = controller.get()
        val back = activity.findViewById<View>(R.id.iv_back)
        assertEquals(0f, back.alpha)
        controller.resume().visible()
        assertEquals(1f, back.alpha)
        val field = activity.findViewById<EditText>(R.id.et_user_agent)
        val save = activity.findViewById<View>(R.id.btn_save)
        fun stored() = activity.sharedPrefs!!.getString(AppConst.LOGIN_PREF_USER_AGENT, null)
        assertEquals(AppConst.USER_AGENT, field.text.toString())
        assertTrue(field.isFocused)

        field.setText("MyBox/2.0")
        save.performClick()
        // Both toasts come from string resources, so the test compares against getString instead
        // of literal text.
        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast())
        assertEquals("MyBox/2.0", stored())
        assertEquals("MyBox/2.0", AppConst.userAgent)
        // A bare AuthAPI call, with no repository, shows that the header is taken from
        // AppConst.userAgent when the request is made.
        runBlocking { AuthAPI.create(PanelStandIn.url).validateLogin(AppConst.CONTENT_TYPE, "demo", "demo123") }
        assertEquals("MyBox/2.0", URL(PanelStandIn.url + "last_user_agent").readText())
        // A newly opened screen reads the saved value back from preferences.
        assertEquals("MyBox/2.0", open().findViewById<EditText>(R.id.et_user_agent).text.toString())

        field.setText("")
        save.performClick()
        assertEquals(activity.getString(R.string.invalid_input), ShadowToast.getTextOfLatestToast())
        assertEquals("MyBox/2.0", stored())
    }
}
