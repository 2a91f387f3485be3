package com.zenbenex.wickedtvprotvboxapp.callback

class VodStreamsCallback(
    val num: Int?, val name: String?, val streamType: String?, val streamId: Int?, val streamIcon: String?,
    val rating: String?, val added: String?, val categoryId: String?, val containerExtension: String?
)
