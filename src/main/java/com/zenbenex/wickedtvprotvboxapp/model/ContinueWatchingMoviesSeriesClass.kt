/*
 * Filled by getContinueWatching, each field from the recent column of its name, and isFavourite
 * from that query's favourites check.
 */
package com.zenbenex.wickedtvprotvboxapp.model

// One row of the continue-watching list: a recent movie ("movie") or series ("series").
class ContinueWatchingMoviesSeriesClass {
    var num: Int = 0
    var name: String? = null
    var streamID: String? = null
    var categoryID: String? = null
    var cover: String? = null
    var type: String? = null
    var isFavourite: Boolean = false
}
