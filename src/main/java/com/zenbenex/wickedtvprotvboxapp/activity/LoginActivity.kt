package com.zenbenex.wickedtvprotvboxapp.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.widget.*
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import com.zenbenex.wickedtvprotvboxapp.MyApplication
import com.zenbenex.wickedtvprotvboxapp.R
import com.zenbenex.wickedtvprotvboxapp.callback.*
import com.zenbenex.wickedtvprotvboxapp.model.MultiUserDBModel
import com.zenbenex.wickedtvprotvboxapp.repository.ok
import com.zenbenex.wickedtvprotvboxapp.utils.AppConst
import com.zenbenex.wickedtvprotvboxapp.utils.Common
import kotlinx.coroutines.launch

class LoginActivity : FragmentActivity() {
    private val prefs get() = getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, MODE_PRIVATE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Common.getUserID(this) != -1 && prefs.contains(AppConst.LOGIN_PREF_SERVER_URL_MAG)) return openDashboard()
        setContentView(R.layout.activity_login)
        findViewById<Button>(R.id.btn_login).setOnClickListener { lifecycleScope.launch { login() } }
    }

    private fun text(id: Int) = findViewById<EditText>(id).text.toString().trim()

    private suspend fun login() {
        val status = findViewById<TextView>(R.id.tv_status)
        val app = application as MyApplication
        val panel = text(R.id.et_panel_url)
        val user = text(R.id.et_username)
        val pass = text(R.id.et_password)
        val api = findViewById<RadioButton>(R.id.rb_api).isChecked
        status.setText(R.string.logging_in)
        try {
            app.createRepositories(panel, panel)
            val dns: GetAppDNSCallback = ok(app.authRepo!!.getDNSFromPanel(JsonObject().apply { addProperty("username", user) }))
            app.createRepositories(panel, dns.serverUrl ?: throw Exception(dns.result))
            val auth = app.authRepo!!
            var token: String? = null
            val (active, max) = if (api) {
                val info = ok<LoginCallback>(auth.validateLogin(user, pass)).userInfo!!
                info.activeCons?.toInt() to info.maxConnections?.toInt()
            } else {
                token = ok<LoginCallbackOneStreamAuthToken>(auth.validateAndGetAuthTokenOneStream(user, pass)).content!!.token!!
                val info = ok<LoginCallbackOneStream>(auth.validateLoginOneStream(token)).content!!
                info.activeCons to info.maxConnections
            }
            if (max != null && (active ?: 0) >= max) {
                status.setText(R.string.max_connections)
                AlertDialog.Builder(this).setMessage(R.string.max_connections).setOnKeyListener(MaxConnectionsKeyListener()).show()
                return
            }
            val type = if (api) AppConst.TYPE_API else AppConst.TYPE_ONESTREAM
            val id = app.userRepo!!.getLoggedInUserAutoID(MultiUserDBModel().apply {
                username = user
                serverUrl = prefs.getString(AppConst.LOGIN_PREF_SERVER_URL_MAG, null)
                appType = type
            })
            prefs.edit().putString(AppConst.LOGIN_PREF_USERNAME, user).putString(AppConst.LOGIN_PREF_PASSWORD, pass)
                .putString(AppConst.LOGIN_PREF_ONESTREAM_TOKEN, token).putString(AppConst.LOGIN_PREF_PANEL_URL, panel)
                .putString(AppConst.LOGIN_PREF_APP_TYPE, type).putInt(AppConst.LOGIN_PREF_USER_ID, id).apply()
            app.importRepo!!.importAll(this)?.let { throw Exception(it) }
            openDashboard()
        } catch (e: Exception) {
            // A failed attempt leaves no stored login.
            prefs.edit().remove(AppConst.LOGIN_PREF_USER_ID).apply()
            status.text = e.message ?: e.toString()
        }
    }

    private fun openDashboard() {
        startActivity(Intent(this, DashboardTVActivity::class.java))
        finish()
    }
}
