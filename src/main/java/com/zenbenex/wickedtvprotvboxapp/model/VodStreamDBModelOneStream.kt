/*
 * A movie from getLastAddedMoviesOneStreamAPI; url is the stream's own address saved at import.
 */
package com.zenbenex.wickedtvprotvboxapp.model

class VodStreamDBModelOneStream {
    var num: String? = null
    var name: String? = null
    var streamId: String? = null
    var streamIcon: String? = null
    var categoryId: String? = null
    var url: String? = null
    var added: String? = null
}
