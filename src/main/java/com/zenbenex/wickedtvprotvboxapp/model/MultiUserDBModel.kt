/*
 * One users row; getLoggedInUserAutoID matches it on username, serverUrl and appType, treating
 * null as empty.
 */
package com.zenbenex.wickedtvprotvboxapp.model

class MultiUserDBModel {
    var id: Int = 0
    var name: String? = null
    var username: String? = null
    var password: String? = null
    var serverUrl: String? = null
    var appType: String? = null
}
