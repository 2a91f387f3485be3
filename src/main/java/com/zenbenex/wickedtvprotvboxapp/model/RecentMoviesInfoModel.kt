/*
 * One recent row: addRecent writes it and getRecentMoviesSeriesInfo reads it back, and the import
 * refreshes name and, for series, seasons before writing it again. userID -1 stands for the
 * logged-in user.
 */
package com.zenbenex.wickedtvprotvboxapp.model

class RecentMoviesInfoModel {
    var name: String? = null
    var director: String? = null
    var backdropPath: String? = null
    var cast: String? = null
    var streamID: String? = null
    var description: String? = null
    var genre: String? = null
    var categoryID: String? = null
    var releaseDate: String? = null
    var rating: String? = null
    // "movie" or "series"
    var type: String? = null
    var seasons: Int = 0
    var cover: String? = null
    var youtubeTrailer: String? = null
    var lastModified: String? = null
    var tmdbID: String? = null
    var episodeRuntime: String? = null
    var num: String? = null
    var userID: Int = -1
}
