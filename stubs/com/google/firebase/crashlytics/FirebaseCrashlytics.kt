/* Stand-in for Firebase Crashlytics (analytics are not rebuilt here): it keeps the user id and sends nothing. */
package com.google.firebase.crashlytics

import com.google.firebase.Firebase

class FirebaseCrashlytics internal constructor() {
    var userId: String = ""
        private set

    fun setUserId(id: String) {
        userId = id
    }
}

private val instance = FirebaseCrashlytics()

val Firebase.crashlytics: FirebaseCrashlytics get() = instance
