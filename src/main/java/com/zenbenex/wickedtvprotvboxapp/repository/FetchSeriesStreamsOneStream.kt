/*
 * Fetches OneStream series streams with the token, and the caller reads the result from response
 * after this returns.
 */
package com.zenbenex.wickedtvprotvboxapp.repository

import kotlin.jvm.internal.Ref

// Coroutine for Series Streams
suspend fun fetchSeriesStreamsOneStream(
    response: Ref.ObjectRef<Any?>,
    repository: ImportDataRepository,
    oneStreamToken: String
) {
    response.element = repository.authRepo.getSeriesStreamsOneStreamAPI(oneStreamToken)
}
