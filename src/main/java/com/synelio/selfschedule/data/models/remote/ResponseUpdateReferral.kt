/*
 * Gson maps a referral update reply into a success flag and a referral object, and a missing key
 * leaves its field null.
 */
package com.synelio.selfschedule.data.models.remote

import com.synelio.selfschedule.services.model.PatientReferralObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResponseUpdateReferral {

    @SerializedName("success")
    @Expose
    var success: Boolean? = null

    @SerializedName("referral")
    @Expose
    var referral: PatientReferralObject? = null

}
