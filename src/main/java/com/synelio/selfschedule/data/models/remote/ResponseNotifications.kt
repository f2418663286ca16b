/*
 * Carries a Gson-parsed batch of notifications with a timestamp; the list is nullable, so callers
 * must handle a missing array.
 */
package com.synelio.selfschedule.data.models.remote

import com.synelio.selfschedule.data.models.local.Notification
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ResponseNotifications(
    @Expose @SerializedName("notifications") val notifications: List<Notification>?,
    @Expose @SerializedName("timestamp") val timestamp: Long
)
