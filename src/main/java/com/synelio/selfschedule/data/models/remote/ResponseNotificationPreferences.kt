/*
 * Carries the Gson-parsed notification preferences reply: a success flag and the returned
 * NotificationPreferences.
 */
package com.synelio.selfschedule.data.models.remote

import com.synelio.selfschedule.data.models.local.NotificationPreferences
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ResponseNotificationPreferences(
    @Expose @SerializedName("success") val success: Boolean,
    @Expose @SerializedName("notifications") val notifications: NotificationPreferences
)
