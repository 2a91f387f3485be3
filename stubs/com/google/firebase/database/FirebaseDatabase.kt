// Stand-in for Firebase Realtime Database (a hosted service that can't be reached here): hands out
// a reference to an in-memory root, enough for the app's getInstance().reference call.
package com.google.firebase.database

class FirebaseDatabase private constructor() {
    val reference: DatabaseReference = DatabaseReference("/")

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}
