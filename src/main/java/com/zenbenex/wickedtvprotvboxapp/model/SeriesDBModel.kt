/*
 * A series as getLastAddedSeries reads it: seriesID and cover come from the streamId and
 * streamIcon aliases, and backdrop holds only the first backdrop path.
 */
package com.zenbenex.wickedtvprotvboxapp.model

class SeriesDBModel {
    var num: String? = null
    var name: String? = null
    var seriesID: String? = null
    var cover: String? = null
    var plot: String? = null
    var cast: String? = null
    var director: String? = null
    var genre: String? = null
    var releaseDate: String? = null
    var lastModified: String? = null
    var rating: String? = null
    var categoryId: String? = null
    var backdrop: String? = null
    var youtubeTrailer: String? = null
    var episodeRunTime: String? = null
}
