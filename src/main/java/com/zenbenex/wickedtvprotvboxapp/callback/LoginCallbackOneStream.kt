package com.zenbenex.wickedtvprotvboxapp.callback

class LoginCallbackOneStream(val status: Boolean?, val message: String?, val content: Content?) {
    class Content(val username: String?, val activeCons: Int?, val maxConnections: Int?, val expDate: String?)
}
