/*
 * Mutable Gson model for the new-password reply; token and success stay null when the JSON omits
 * them.
 */
package com.synelio.selfschedule.data.models.remote

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResponseSendNewPassword {
    @Expose
    @SerializedName("token")
    var token: String? = null
    @Expose
    @SerializedName("success")
    var success: Boolean? = null
}
