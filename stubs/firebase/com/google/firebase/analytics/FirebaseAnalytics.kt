// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): Google's cloud service needs
// Google Play services and Google's servers. Keeps the logged events with their parameters in memory.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {

    class Event(val name: String, val params: Bundle?)

    private val loggedEvents = mutableListOf<Event>()

    /** The events given to logEvent, oldest first; params are copies taken when logged. */
    val events: List<Event>
        get() = synchronized(loggedEvents) { loggedEvents.toList() }

    fun logEvent(name: String, params: Bundle?) {
        synchronized(loggedEvents) { loggedEvents.add(Event(name, params?.let { Bundle(it) })) }
    }

    companion object {
        private var instance: FirebaseAnalytics? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): FirebaseAnalytics =
            instance ?: FirebaseAnalytics().also { instance = it }
    }
}
