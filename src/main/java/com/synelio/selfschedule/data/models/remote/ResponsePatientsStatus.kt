/*
 * Carries a Gson-parsed list of patients with a timestamp; the list is null when the reply omits
 * it.
 */
package com.synelio.selfschedule.data.models.remote

import com.synelio.selfschedule.data.models.local.Patient
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ResponsePatientsStatus(
    @Expose @SerializedName("patients") val patients: List<Patient>?,
    @Expose @SerializedName("timestamp") val timestamp: Long
)
