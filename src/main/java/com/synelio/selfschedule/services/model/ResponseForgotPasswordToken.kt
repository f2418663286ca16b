/*
 * Gson model for a forgot-password token reply: a success flag and an email, each null when
 * absent.
 */
package com.synelio.selfschedule.services.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResponseForgotPasswordToken {

    @SerializedName("success")
    @Expose
    var success: Boolean? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

}
