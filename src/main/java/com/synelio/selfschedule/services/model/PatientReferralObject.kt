/*
 * Gson model for a patient referral record, returned as the referral field of both
 * ResponsePatientReferral and ResponseUpdatePatient. Fields map JSON keys one to one through
 * @SerializedName. @Expose only matters when the Gson instance is built to exclude fields that
 * lack it.
 */
package com.synelio.selfschedule.services.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PatientReferralObject {

    @SerializedName("sfid")
    @Expose
    var sfid: String? = null

    @SerializedName("address")
    @Expose
    var address: String? = null

    @SerializedName("city")
    @Expose
    var city: String? = null

    @SerializedName("company")
    @Expose
    var company: String? = null

    /**
     * Like notes, numberOfMeds and ssn, this is typed Any?, so callers must check its runtime
     * type. A JSON number arrives as a Double, not an Int.
     */
    @SerializedName("dateOfBirth")
    @Expose
    var dateOfBirth: Any? = null

    @SerializedName("firstName")
    @Expose
    var firstName: String? = null

    @SerializedName("lastName")
    @Expose
    var lastName: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("notes")
    @Expose
    var notes: Any? = null

    @SerializedName("numberOfMeds")
    @Expose
    var numberOfMeds: Any? = null

    @SerializedName("phone")
    @Expose
    var phone: String? = null

    @SerializedName("schedulingStatus")
    @Expose
    var schedulingStatus: String? = null

    @SerializedName("source")
    @Expose
    var source: String? = null

    @SerializedName("ssn")
    @Expose
    var ssn: Any? = null

    @SerializedName("state")
    @Expose
    var state: String? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("street")
    @Expose
    var street: String? = null

    @SerializedName("zipCode")
    @Expose
    var zipCode: String? = null

}
