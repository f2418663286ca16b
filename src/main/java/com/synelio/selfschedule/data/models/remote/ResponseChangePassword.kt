/*
 * Carries the Gson-parsed reply to a password change: a success flag and a token.
 */
package com.synelio.selfschedule.data.models.remote

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ResponseChangePassword(
    @Expose @SerializedName("success") val success: Boolean,
    @Expose @SerializedName("token") val token: String
)
