package com.zenbenex.wickedtvprotvboxapp.callback

class LoginCallbackOneStreamAuthToken(val status: Boolean?, val message: String?, val content: Content?) {
    class Content(val token: String?)
}
