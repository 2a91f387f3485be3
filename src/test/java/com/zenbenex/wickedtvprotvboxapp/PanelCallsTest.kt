/*
 * Drives AuthRepositoryInterfaceImpl against the panel at PanelStandIn.url and against a
 * MockWebServer. It covers logins, the token flow, stream lists and failure handling. Each
 * repository is built over two AuthAPI instances on one URL plus the login preferences; a
 * successful login writes the server URL that server reads back. The user agent is changed only
 * around one call and restored at once, because AppConst.userAgent is global and other tests read
 * it.
 */
package com.zenbenex.wickedtvprotvboxapp

import com.zenbenex.wickedtvprotvboxapp.callback.APIResult
import com.zenbenex.wickedtvprotvboxapp.impl.AuthRepositoryInterfaceImpl
import com.zenbenex.wickedtvprotvboxapp.network.AuthAPI
import com.zenbenex.wickedtvprotvboxapp.utils.AppConst
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class PanelCallsTest {
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0)
    private fun repo(url: String) = AuthRepositoryInterfaceImpl(AuthAPI.create(url), AuthAPI.create(url), prefs)
    /**
     * Read fresh on every access, so it reflects whatever the last login stored, or null when none
     * did.
     */
    private val server get() = prefs.getString(AppConst.LOGIN_PREF_SERVER_URL_MAG, null)

    @Test
    fun xtreamLoginAndStreamsAgainstPanel() = runBlocking {
        val panel = repo(PanelStandIn.url)
        AppConst.userAgent = "PanelTest/1"
        // The panel records each request's User-Agent, so the later read of last_user_agent proves
        // the header came from AppConst.userAgent at call time.
        val login = panel.validateLogin("demo", "demo123") as APIResult.Success
        AppConst.userAgent = AppConst.USER_AGENT
        assertEquals("2", login.data.userInfo?.maxConnections)
        // The stored server URL has its trailing slash removed.
        assertEquals(PanelStandIn.url.trimEnd('/'), server)
        assertEquals("PanelTest/1", URL(PanelStandIn.url + "last_user_agent").readText())
        assertTrue(panel.validateLogin("demo", "wrong") is APIResult.Error)
        val live = panel.getLiveStreams("demo", "demo123") as APIResult.Success
        assertEquals(listOf(101, 102, 103, 104, 105), live.data.map { it.streamId })
    }

    @Test
    fun oneStreamTokenPathAgainstPanel() = runBlocking {
        val panel = repo(PanelStandIn.url)
        // The token from the first call authorises both the user lookup and the series categories.
        val token = (panel.validateAndGetAuthTokenOneStream("onestream", "os123") as APIResult.Success).data.content!!.token!!
        val user = panel.validateLoginOneStream(token) as APIResult.Success
        assertEquals(3, user.data.content?.maxConnections)
        assertEquals(PanelStandIn.url.trimEnd('/'), server)
        val series = panel.getSeriesCategoriesOneStreamAPI(token) as APIResult.Success
        assertEquals("Drama", series.data.content?.single()?.name)
        // An unknown token must come back as an Error, not as an empty success.
        assertTrue(panel.getLiveStreamsOneStreamAPI("bad-token") is APIResult.Error)
    }

    @Test
    fun failedResponsesAndLocationChecksAreErrors() = runBlocking {
        MockWebServer().use { web ->
            val json = """{"user_info":{"auth":1}}"""
            // Responses are served in order, one per validateLogin call, so each of the five
            // repeats below meets a different one.
            listOf(
                MockResponse().setResponseCode(500).setBody(json), // not successful
                MockResponse().setResponseCode(204), // no body
                MockResponse().setBody("not json"), // exception
                MockResponse().setBody(json), // no Location
                MockResponse().setBody(json).setHeader("Location", "/player_api.php") // nothing before it
            ).forEach { web.enqueue(it) }
            val api = repo(web.url("/").toString())
            // Even the well-formed bodies fail, because of their Location header, and none of the
            // five writes a server URL.
            repeat(5) { assertTrue(api.validateLogin("u", "p") is APIResult.Error) }
            assertNull(server)
            // A Location holding only a relative path fails the OneStream series call too.
            web.enqueue(MockResponse().setBody("{}").setHeader("Location", "play/b2c/v1/categories/series"))
            assertTrue(api.getSeriesCategoriesOneStreamAPI("t") is APIResult.Error)
        }
    }
}
