// Stand-in for Firebase's DatabaseReference: a path into the stand-in database of FirebaseDatabase.kt.
package com.google.firebase.database

/**
 * Only a path string; Firebase's real reference also reads and writes.
 */
class DatabaseReference(val path: String)
