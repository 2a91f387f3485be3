/*
 * Fetches series streams with username and password and writes the untyped result into the
 * caller's reference box.
 */
package com.zenbenex.wickedtvprotvboxapp.repository

import kotlin.jvm.internal.Ref

// Coroutine for Series Streams
suspend fun fetchSeriesStreams(
    response: Ref.ObjectRef<Any?>,
    repository: ImportDataRepository,
    username: String,
    password: String
) {
    response.element = repository.authRepo.getSeriesStreams(
        username,
        password
    )
}
