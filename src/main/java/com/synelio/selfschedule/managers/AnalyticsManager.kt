/*
 * Sends two appointment-scheduling events to Firebase Analytics through one shared instance.
 * Callers get the instance from getInstance, then call trackStartReferral and trackEndReferral
 * with the current User. Both build the same Bundle of userId, platform, OS string and actionId,
 * and differ only in the event name and in how actionId is read.
 */
package com.synelio.selfschedule.managers

import android.content.Context
import android.os.Build
import android.os.Bundle
import com.synelio.selfschedule.data.models.local.User
import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsManager private constructor(context: Context) {

    companion object {
        /**
         * Created lazily on the first getInstance call. The Context passed then is the only one
         * ever used, and later calls ignore their argument.
         */
        private var instance: AnalyticsManager? = null
        private val LOCK = Any()

        @Synchronized
        fun getInstance(context: Context): AnalyticsManager {
            if (instance == null) {
                synchronized(LOCK) {
                    // Checked again inside the lock so that two threads that both saw null create
                    // only one instance.
                    if (instance == null) {
                        instance = AnalyticsManager(context)
                    }
                }
            }
            return instance!!
        }
    }

    private val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

    fun trackEndReferral(profileData: User) {
        val params = Bundle().apply {
            putInt("userId", profileData.id)
            putString("platform", "Android")
            // Built from the running device; for example, SDK 34 with release "14" gives "Android
            // SDK: 34 (14)".
            putString(
                "osVersion",
                "Android SDK: " + Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")"
            )
            // Reads the actionId property directly, whereas trackStartReferral takes its value
            // from loadActionId().
            putString("actionId", profileData.actionId)
        }
        firebaseAnalytics.logEvent("ScheduledAppointmentsSuccessful", params)
    }

    fun trackStartReferral(profileData: User) {
        val actionId = profileData.loadActionId()
        val params = Bundle().apply {
            putInt("userId", profileData.id)
            putString("platform", "Android")
            putString(
                "osVersion",
                "Android SDK: " + Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")"
            )
            putString("actionId", actionId)
        }
        firebaseAnalytics.logEvent("ScheduledAppointmentsStart", params)
    }

}
