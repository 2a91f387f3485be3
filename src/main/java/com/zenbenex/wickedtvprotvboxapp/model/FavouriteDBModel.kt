/*
 * One favourites row; userID -1 makes addToFavourite store it under the logged-in user.
 */
package com.zenbenex.wickedtvprotvboxapp.model

class FavouriteDBModel {
    var id: Int = 0
    var type: String? = null
    var categoryID: String? = null
    var streamID: String? = null
    var name: String? = null
    var num: String? = null
    var userID: Int = -1
}
