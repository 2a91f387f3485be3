/*
 * Fetches OneStream series categories with the given token and hands the result back through the
 * caller's reference box.
 */
package com.zenbenex.wickedtvprotvboxapp.repository

import kotlin.jvm.internal.Ref

// Coroutine for Series Categories
suspend fun fetchSeriesCategoriesOneStream(
    response: Ref.ObjectRef<Any?>,
    repository: ImportDataRepository,
    oneStreamToken: String
) {
    response.element =
        repository.authRepo.getSeriesCategoriesOneStreamAPI(oneStreamToken)
}
