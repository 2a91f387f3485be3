package com.zenbenex.wickedtvprotvboxapp.callback

class LiveStreamsCallback(
    val num: Int?, val name: String?, val streamType: String?, val streamId: Int?, val streamIcon: String?,
    val epgChannelId: String?, val added: String?, val categoryId: String?
)
