/*
 * Records a status name and color with an optional nested PatientSubStatus. Realm stores it, Gson
 * reads it under the keys statusColor, statusName and substatus, and Android sends it as a Parcel
 * with the sub-status written inside.
 */
package com.synelio.selfschedule.data.models.local

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.realm.RealmObject

open class StatusHistory() : RealmObject(), Parcelable{

    // Falls back to the default purple when no color is stored
    @Expose
    @SerializedName("statusColor")
    var color: String? = null
        get() = field ?: "#664199"

    @Expose
    @SerializedName("statusName")
    var statusName: String? = null

    @Expose
    @SerializedName("substatus")
    var subStatus: PatientSubStatus? = null

    /**
     * Reads the fields in the order writeToParcel writes them. The sub-status is rebuilt with
     * PatientSubStatus's creator, found through its class loader, and stays null if null was
     * written.
     */
    constructor(parcel: Parcel) : this() {
        this.color = parcel.readString() ?: "#664199"
        statusName = parcel.readString() ?: ""
        subStatus = parcel.readParcelable(PatientSubStatus::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(color)
        parcel.writeString(statusName)
        parcel.writeParcelable(subStatus, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StatusHistory> {
        override fun createFromParcel(parcel: Parcel): StatusHistory {
            return StatusHistory(parcel)
        }

        override fun newArray(size: Int): Array<StatusHistory?> {
            return arrayOfNulls(size)
        }
    }
}
