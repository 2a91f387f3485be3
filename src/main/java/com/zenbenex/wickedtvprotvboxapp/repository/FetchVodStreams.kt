/*
 * Fetches video streams with username and password; the result lands in response as Any?, so
 * callers must cast it.
 */
package com.zenbenex.wickedtvprotvboxapp.repository

import kotlin.jvm.internal.Ref

// Coroutine for Video Streams
suspend fun fetchVodStreams(
    response: Ref.ObjectRef<Any?>,
    repository: ImportDataRepository,
    username: String,
    password: String
) {
    response.element = repository.authRepo.getVodStreams(
        username,
        password
    )
}
