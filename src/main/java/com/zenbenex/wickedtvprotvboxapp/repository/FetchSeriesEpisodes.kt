/*
 * Asks the auth repository for a series's seasons and episodes by username, password and series
 * id, and leaves the untyped result in response.
 */
package com.zenbenex.wickedtvprotvboxapp.repository

import kotlin.jvm.internal.Ref

// Coroutine for Series Episodes
suspend fun fetchSeriesEpisodes(
    response: Ref.ObjectRef<Any?>,
    repository: ImportDataRepository,
    username: String,
    password: String,
    seriesId: String
) {
    response.element = repository.authRepo.seasonsEpisode(
        username,
        password,
        seriesId
    )
}
