package com.zenbenex.wickedtvprotvboxapp.callback

class LiveStreamCategoriesCallbackOneStream(val status: Boolean?, val message: String?, val content: ArrayList<Content?>?) {
    class Content(val id: String?, val name: String?)
}
