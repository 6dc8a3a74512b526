/* Stand-in for Firebase Cloud Messaging (push is not rebuilt here): with no push service, a topic subscription fails. */
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.firebase.Firebase

class FirebaseMessaging internal constructor() {
    fun subscribeToTopic(topic: String): Task<Void> =
        Task.forException(UnsupportedOperationException("no push service for topic $topic"))
}

private val instance = FirebaseMessaging()

val Firebase.messaging: FirebaseMessaging get() = instance
