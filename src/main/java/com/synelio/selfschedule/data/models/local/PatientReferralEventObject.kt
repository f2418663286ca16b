package com.synelio.selfschedule.data.models.local

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PatientReferralEventObject {

    @SerializedName("start")
    @Expose
    var start: String? = null

    @SerializedName("end")
    @Expose
    var end: String? = null

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("showAs")
    @Expose
    var showAs: Any? = null

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("sfid")
    @Expose
    var sfid: Any? = null

    @SerializedName("contactOutcome")
    @Expose
    var contactOutcome: Any? = null

    @SerializedName("recordTypeSfid")
    @Expose
    var recordTypeSfid: String? = null

    @SerializedName("allDay")
    @Expose
    var allDay: Boolean? = null

    @SerializedName("createdBy")
    @Expose
    var createdBy: Any? = null

    @SerializedName("address")
    @Expose
    var address: String? = null

    @SerializedName("subject")
    @Expose
    var subject: String? = null

    @SerializedName("opportunitySfid")
    @Expose
    var opportunitySfid: Any? = null

    @SerializedName("userSfid")
    @Expose
    var userSfid: String? = null
}
