/*
 * Mutable, in-memory holder for one patient's identity, medical notes, contact, address and
 * assessment scheduling details. Every property is nullable and stays null until assigned.
 * clearPatientData sets all of them back to null, returning the instance to its freshly
 * constructed state.
 */
package com.synelio.selfschedule.data.models.local

import com.synelio.selfschedule.data.models.remote.ResponseTimeSlots

class PatientInfo() {
    var userSfid: String? = null
    var notes: String? = null
    var meds: String? = null
    var ssn: String? = null
    var dob: String? = null
    var timeEnd: String? = null
    var timeStart: String? = null
    var timeOfAssessment: String? = null
    var dayString: String? = null
    var monthString: String? = null
    var dateOfAssessment: String? = null
    var zipCode: String? = null
    var country: String? = null
    var state: String? = null
    var city: String? = null
    var street: String? = null
    var address: String? = null
    var additionalAddressInfo: String? = null
    var stateCode: String? = null
    /**
     * Raw and formatted phone are set independently; nothing here keeps them consistent.
     */
    var rawPhone: String? = null
    var formattedPhone: String? = null
    var lastName: String? = null
    var firstName: String? = null
    var timeSlots: ResponseTimeSlots? = null
    var daySlot: List<DaySlot>? = null

    /**
     * Nulls every property, including the slot data; a new property must be added here too or it
     * will outlive a clear.
     */
    fun clearPatientData() {
        notes = null
        meds = null
        ssn = null
        dob = null
        userSfid = null
        timeEnd = null
        timeStart = null
        timeOfAssessment = null
        dayString = null
        monthString = null
        dateOfAssessment = null
        zipCode = null
        country = null
        state = null
        city = null
        street = null
        address = null
        additionalAddressInfo = null
        stateCode = null
        rawPhone = null
        formattedPhone = null
        lastName = null
        firstName = null
        timeSlots = null
        daySlot = null
    }
}
