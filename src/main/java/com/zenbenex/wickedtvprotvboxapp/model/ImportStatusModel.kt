/*
 * One import_status row; a null status takes importDataStatusArrayList's default.
 */
package com.zenbenex.wickedtvprotvboxapp.model

class ImportStatusModel {
    var type: String? = null
    var status: String? = null
    var date: String? = null
    var userID: Int = -1
}
