package com.zenbenex.wickedtvprotvboxapp.callback

class LoginCallback(val userInfo: UserInfo?) {
    class UserInfo(
        val username: String?, val password: String?, val status: String?, val auth: Int?,
        val activeCons: String?, val maxConnections: String?
    )
}
