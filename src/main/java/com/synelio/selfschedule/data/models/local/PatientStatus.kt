/*
 * Models a patient status that Realm stores, Gson maps through its exposed name, createdAt and
 * color fields, and Android passes as a Parcel. Equality depends on name alone, and the nested
 * Status class holds fixed display labels.
 */
package com.synelio.selfschedule.data.models.local

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.realm.RealmObject

open class PatientStatus : RealmObject, Parcelable{

    @Expose
    @SerializedName("name")
    var name: String? = ""

    @Expose
    @SerializedName("createdAt")
    var createdAt: String = ""

    // Falls back to the default purple when no color is stored
    @Expose
    @SerializedName("color")
    var color: String? = null
        get() = field ?: "#664199"

    constructor()

    /**
     * A null color leaves the field null, so reads still return "#664199" through the getter.
     */
    constructor(name: String, color: String? = null) {
        this.name = name
        this.color = color
    }

    /**
     * Reads color, name and createdAt in the same order writeToParcel writes them, so changing one
     * order alone would put values into the wrong fields. A null name comes back as "".
     */
    constructor(parcel: Parcel) : this() {
        color = parcel.readString() ?: "#664199"
        name = parcel.readString() ?: ""
        createdAt = parcel.readString() ?: ""
    }

    /**
     * Statuses with matching names are equal whatever their color or createdAt. Two null names
     * also count as equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is PatientStatus) {
            return name == other.name
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return name?.hashCode() ?: 0
    }


    sealed class Status(val value: String){
        object AwaitingScheduling : Status("Awaiting Scheduling")
        object AssessmentsScheduled : Status("Assessment Scheduled")
        object NewPatientStatus : Status("New Patient Status")
        object PatientsOnService : Status("Patients On Service")
        object PatientsDischarged : Status("Patients Discharged")
        object DeclinedService : Status("Declined Service")
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The color getter supplies the default here, so a null field is written as "#664199".
        parcel.writeString(color)
        parcel.writeString(name)
        parcel.writeString(createdAt)
    }

    companion object CREATOR : Parcelable.Creator<PatientStatus> {
        override fun createFromParcel(parcel: Parcel): PatientStatus {
            return PatientStatus(parcel)
        }

        override fun newArray(size: Int): Array<PatientStatus?> {
            return arrayOfNulls(size)
        }
    }
}
