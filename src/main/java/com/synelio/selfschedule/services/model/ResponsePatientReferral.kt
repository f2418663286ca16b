/*
 * Gson model wrapping a patient referral reply: the referral record, its event and a success flag,
 * each null if the JSON omits it.
 */
package com.synelio.selfschedule.services.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResponsePatientReferral {

    @SerializedName("referral")
    @Expose
    var referral: PatientReferralObject? = null

    @SerializedName("event")
    @Expose
    var event: PatientReferralEventObject? = null

    @SerializedName("success")
    @Expose
    var success: Boolean? = null

}
