/*
 * Carries the Gson-parsed reply to sending a message: a success flag and the returned User.
 */
package com.synelio.selfschedule.data.models.remote

import com.synelio.selfschedule.data.models.local.User
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ResponseSendMessage(
    @Expose @SerializedName("success") val success: Boolean,
    @Expose @SerializedName("user") val user: User
)
