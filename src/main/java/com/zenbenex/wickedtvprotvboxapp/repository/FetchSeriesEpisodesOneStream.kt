/*
 * Gets a series's season and episode data from OneStream by series id and token, and stores it in
 * response.
 */
package com.zenbenex.wickedtvprotvboxapp.repository

import kotlin.jvm.internal.Ref

// Coroutine for Series Episodes
suspend fun fetchSeriesEpisodesOneStream(
    response: Ref.ObjectRef<Any?>,
    repository: ImportDataRepository,
    seriesId: String,
    oneStreamToken: String
) {
    response.element = repository.authRepo.seasonEpisodeOneStream(
        seriesId,
        oneStreamToken
    )
}
