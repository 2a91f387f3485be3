/*
 * Read by getLastAddedSeriesOneStream, with seriesID and cover coming from that query's aliases.
 */
package com.zenbenex.wickedtvprotvboxapp.model

class SeriesDBModelOneStream {
    var num: String? = null
    var name: String? = null
    var seriesID: String? = null
    var cover: String? = null
    var plot: String? = null
    var categoryId: String? = null
    var added: String? = null
}
