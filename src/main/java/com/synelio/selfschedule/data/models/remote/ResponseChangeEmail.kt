/*
 * Carries the Gson-parsed reply to an email change: a success flag and a message.
 */
package com.synelio.selfschedule.data.models.remote

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ResponseChangeEmail(
    @Expose @SerializedName("success") val success: Boolean,
    @Expose @SerializedName("message") val message: String
)
