/*
 * Filled by rows() from streams rows for getAllLiveStreamsWithCategoryId and getLastAddedMovies;
 * each field takes the column of its exact name, and a field with no matching column stays null.
 */
package com.zenbenex.wickedtvprotvboxapp.model

// A live channel (and, for the movie reads, a VOD stream) of the logged-in user.
class LiveStreamsDBModel {
    var num: String? = null
    var name: String? = null
    var streamType: String? = null
    var streamId: String? = null
    var streamIcon: String? = null
    var epgChannelId: String? = null
    var categoryId: String? = null
    var containerExtension: String? = null
    // the stream's own URL (OneStream); empty for Xtream, whose URL is built from the login
    var url: String? = null
    var added: String? = null
}
