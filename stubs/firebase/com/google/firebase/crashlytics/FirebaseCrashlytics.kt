// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics): Google's cloud service needs
// Google Play services and Google's servers. Keeps what the app hands it (collection switch, log lines) in memory.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {

    private val logLines = mutableListOf<String>()

    /** The value last given to setCrashlyticsCollectionEnabled, null while never set. */
    var collectionEnabled: Boolean? = null
        private set

    /** The lines given to log, oldest first. */
    val logs: List<String>
        get() = synchronized(logLines) { logLines.toList() }

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    fun log(message: String) {
        synchronized(logLines) { logLines.add(message) }
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
