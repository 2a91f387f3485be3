package com.zenbenex.wickedtvprotvboxapp.callback

class VodInfoCallback(val info: Info?, val movieData: MovieData?) {
    class Info(
        val name: String?, val movieImage: String?, val director: String?, val cast: String?, val plot: String?,
        val genre: String?, val releaseDate: String?, val rating: String?, val youtubeTrailer: String?,
        val tmdbId: String?, val duration: String?, val backdropPath: List<String>?
    )

    class MovieData(val streamId: Int?, val name: String?, val categoryId: String?, val containerExtension: String?)
}
