/*
 * Pairs an exists flag with a file path, both changeable after construction.
 */
package com.zenbenex.wickedtvprotvboxapp.model

class PlaylistPictureFilePathExistsModel(var exists: Boolean = false, var filePath: String = "")
