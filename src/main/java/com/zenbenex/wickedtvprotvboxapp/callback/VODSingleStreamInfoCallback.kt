package com.zenbenex.wickedtvprotvboxapp.callback

class VODSingleStreamInfoCallback(val status: Boolean?, val message: String?, val content: Content?) {
    class Content(
        val id: String?, val name: String?, val categoryId: String?, val cover: String?, val director: String?,
        val cast: String?, val plot: String?, val genre: String?, val releaseDate: String?, val rating: String?,
        val youtubeTrailer: String?, val backdrop: String?, val tmdbId: String?, val duration: String?
    )
}
