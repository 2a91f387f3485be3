package com.zenbenex.wickedtvprotvboxapp.activity

import android.content.SharedPreferences
import android.os.Bundle
import com.zenbenex.wickedtvprotvboxapp.fragment.UserAgentFragment
import com.zenbenex.wickedtvprotvboxapp.utils.AppConst

// Shows UserAgentFragment over the login prefs.
class SettingsActivity : BaseActivity() {

    var sharedPrefs: SharedPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        sharedPrefs = getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, MODE_PRIVATE)
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().replace(android.R.id.content, UserAgentFragment()).commit()
    }

    // The fragment's view exists once onStart has run, so the first item takes focus here.
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        (supportFragmentManager.findFragmentById(android.R.id.content) as? UserAgentFragment)?.requestFocusFirstItem()
    }

    // Panel requests and the guide player read AppConst.userAgent, so they send it from now on.
    fun updateUserAgentSettings(userAgent: String) {
        AppConst.userAgent = userAgent
    }
}
