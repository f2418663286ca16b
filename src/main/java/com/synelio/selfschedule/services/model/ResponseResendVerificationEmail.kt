/*
 * Gson model for a resend-verification-email reply, carrying only a nullable success flag.
 */
package com.synelio.selfschedule.services.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResponseResendVerificationEmail {

    @SerializedName("success")
    @Expose
    var success: Boolean? = null

}
