package com.zenbenex.wickedtvprotvboxapp.callback

class GetSeriesStreamCallbackOneStream(val status: Boolean?, val message: String?, val content: ArrayList<Content?>?) {
    class Content(
        val id: String?, val num: Int?, val name: String?, val categoryId: String?, val cover: String?,
        val plot: String?, val added: String?
    )
}
