/*
 * One category as categories() selects it, with id taken from the table's rowid.
 */
package com.zenbenex.wickedtvprotvboxapp.model

class LiveStreamCategoryIdDBModel {
    var id: Int = 0
    var liveStreamCategoryID: String? = null
    var liveStreamCategoryName: String? = null
    var liveStreamCounter: Int = 0
    var parentId: Int = 0
}
