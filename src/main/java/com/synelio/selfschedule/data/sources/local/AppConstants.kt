/*
 * Shared string constants: a platform name, a notification topic key and topic value, and an
 * action name.
 */
package com.synelio.selfschedule.data.sources.local

object AppConstants {
    const val OS_ANDROID = "Android"
    const val NOTIFICATION_TOPIC_KEY = "topic"
    const val NOTIFICATION_TOPIC_PATIENT_UPDATE = "patientsUpdate"
    const val ACTION_VIEW_NOTIFICATIONS = "ACTION_VIEW_NOTIFICATIONS"
}
