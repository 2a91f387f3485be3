/*
 * Builds a new recent-movies record for a series from the repository's current OneStream
 * series-info fields and passes it to the user repository for storage. Those fields must be filled
 * before the call, because each one is copied as it stands at that moment.
 */
package com.zenbenex.wickedtvprotvboxapp.repository

import com.zenbenex.wickedtvprotvboxapp.model.RecentMoviesInfoModel

// Function to Add the Series Info Error OneStream
suspend fun addSeriesInfoErrorOneStream(
    repository: ImportDataRepository
) {
    val recentMoviesInfoRepo = RecentMoviesInfoModel()

    recentMoviesInfoRepo.name = repository.currentSeriesInfoNameOneStream

    recentMoviesInfoRepo.director = repository.currentSeriesInfoDirectorOneStream

    recentMoviesInfoRepo.backdropPath = repository.currentSeriesInfoBackdropOneStream

    recentMoviesInfoRepo.cast = repository.currentSeriesInfoCastOneStream

    recentMoviesInfoRepo.streamID = repository.currentSeriesInfoSeriesIDOneStream

    recentMoviesInfoRepo.description = repository.currentSeriesInfoPlotOneStream

    recentMoviesInfoRepo.genre = repository.currentSeriesInfoGenreOneStream

    recentMoviesInfoRepo.categoryID = repository.currentSeriesInfoCategoryIDOneStream

    recentMoviesInfoRepo.releaseDate = repository.currentSeriesReleaseDateOneStream

    recentMoviesInfoRepo.rating = repository.currentSeriesInfoRatingOneStream

    // The type is fixed here rather than read from the repository, so every record written by this
    // function is tagged as a series.
    recentMoviesInfoRepo.type = "series"

    // Seasons is set to zero on every call, and no season count is taken from the repository.
    recentMoviesInfoRepo.seasons = 0

    recentMoviesInfoRepo.cover = repository.currentSeriesInfoCoverOneStream

    recentMoviesInfoRepo.youtubeTrailer = repository.currentSeriesInfoTrailerOneStream

    recentMoviesInfoRepo.lastModified = repository.currentSeriesInfoLastModifiedOneStream

    recentMoviesInfoRepo.tmdbID = repository.currentSeriesInfoTmdbIDOneStream

    recentMoviesInfoRepo.episodeRuntime = repository.currentSeriesInfoEpisodeRuntimeOneStream

    recentMoviesInfoRepo.num = repository.currentSeriesNumOneStream
    // Storing happens only after every field is set, so the record handed over is complete.
    repository.userRepo.addToRecentMoviesSeriesInfoTableOneStream(
        recentMoviesInfoRepo
    )
}
