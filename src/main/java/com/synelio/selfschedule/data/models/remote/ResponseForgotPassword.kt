/*
 * Mutable Gson model for the forgot-password reply; both fields stay null when the JSON omits
 * them.
 */
package com.synelio.selfschedule.data.models.remote

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResponseForgotPassword {
    @Expose
    @SerializedName("message")
    var message: String? = null
    @Expose
    @SerializedName("success")
    var success: Boolean? = null
}
