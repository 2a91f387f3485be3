package com.zenbenex.wickedtvprotvboxapp.callback

class LiveStreamsCallbackOneStreamAPI(val status: Boolean?, val message: String?, val content: ArrayList<Content?>?) {
    class Content(
        val id: String?, val num: Int?, val name: String?, val categoryId: String?, val streamIcon: String?,
        val epgChannelId: String?, val url: String?
    )
}
