/*
 * One sorting row, stored under the logged-in user by addSortingCategories.
 */
package com.zenbenex.wickedtvprotvboxapp.model

class SortingModelClass {
    var categoryID: String? = null
    var type: String? = null
    var position: Int = 0
}
