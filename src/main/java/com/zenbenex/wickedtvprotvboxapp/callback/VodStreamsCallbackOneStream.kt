package com.zenbenex.wickedtvprotvboxapp.callback

class VodStreamsCallbackOneStream(val status: Boolean?, val message: String?, val content: ArrayList<Content?>?) {
    class Content(
        val id: String?, val num: Int?, val name: String?, val categoryId: String?, val streamIcon: String?,
        val url: String?, val added: String?
    )
}
