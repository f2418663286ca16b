/*
 * Gson model for an update-patient reply: the returned referral record and a success flag, both
 * nullable.
 */
package com.synelio.selfschedule.services.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResponseUpdatePatient {

    @SerializedName("referral")
    @Expose
    var referral: PatientReferralObject? = null

    @SerializedName("success")
    @Expose
    var success: Boolean? = null

}
