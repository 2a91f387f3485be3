package com.zenbenex.wickedtvprotvboxapp.callback

class GetSeriesStreamCallback(
    val num: Int?, val name: String?, val seriesId: Int?, val cover: String?, val plot: String?, val cast: String?,
    val director: String?, val genre: String?, val releaseDate: String?, val lastModified: String?, val rating: String?,
    val categoryId: String?, val youtubeTrailer: String?, val episodeRunTime: String?, val backdropPath: List<String>?
)
