package com.zenbenex.wickedtvprotvboxapp

import android.app.Application
import com.zenbenex.wickedtvprotvboxapp.impl.AuthRepositoryInterfaceImpl
import com.zenbenex.wickedtvprotvboxapp.interfaces.AuthRepositoryInterface
import com.zenbenex.wickedtvprotvboxapp.network.AuthAPI
import com.zenbenex.wickedtvprotvboxapp.repository.*
import com.zenbenex.wickedtvprotvboxapp.utils.AppConst
import com.zenbenex.wickedtvprotvboxapp.utils.Common

class MyApplication : Application() {
    var authRepo: AuthRepositoryInterface? = null
    var userRepo: UserRepository? = null
    var importRepo: ImportDataRepository? = null

    private val prefs get() = getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, MODE_PRIVATE)

    override fun onCreate() {
        super.onCreate()
        Common.repo = MyCustomRepositoryClass(this)
        AppConst.userAgent = prefs.getString(AppConst.LOGIN_PREF_USER_AGENT, null) ?: AppConst.USER_AGENT
        // After a login both addresses are stored.
        val panelUrl = prefs.getString(AppConst.LOGIN_PREF_PANEL_URL, null) ?: return
        createRepositories(panelUrl, prefs.getString(AppConst.LOGIN_PREF_SERVER_URL_MAG, null) ?: return)
    }

    // The DNS client asks the panel, the login client the server.
    fun createRepositories(panelUrl: String, serverUrl: String) {
        val auth = AuthRepositoryInterfaceImpl(AuthAPI.create(serverUrl), AuthAPI.create(panelUrl), prefs)
        authRepo = auth
        userRepo = UserRepository(Common.repo!!, auth, this)
        importRepo = ImportDataRepository(auth, userRepo!!)
    }
}
