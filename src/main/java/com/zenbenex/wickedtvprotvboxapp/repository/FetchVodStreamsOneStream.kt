/*
 * Fetches OneStream video streams with the token and overwrites response.element with whatever the
 * call returns.
 */
package com.zenbenex.wickedtvprotvboxapp.repository

import kotlin.jvm.internal.Ref

// Coroutine for Video Streams
suspend fun fetchVodStreamsOneStream(
    response: Ref.ObjectRef<Any?>,
    repository: ImportDataRepository,
    oneStreamToken: String
) {
    response.element = repository.authRepo.getVodStreamsOneStreamAPI(oneStreamToken)
}
