/*
 * Holds one patient record that Realm stores, Gson maps to and from JSON through the serialized
 * names, and Android passes between components as a Parcel. writeToParcel writes guid, first name,
 * last name, status, substatus, details and history in that order. The Parcel constructor, reached
 * through CREATOR, reads them back in the same order, so both sides must change together or fields
 * will be read into the wrong properties.
 */
package com.synelio.selfschedule.data.models.local

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Patient() : RealmObject(), Parcelable {
    /**
     * Realm primary key, so each stored patient needs a distinct guid.
     */
    @PrimaryKey
    @SerializedName("guid")
    @Expose
    var guid: String = ""

    @SerializedName("firstName")
    @Expose
    var firstName: String = ""

    @SerializedName("lastName")
    @Expose
    var lastName: String = ""

    @SerializedName("currentStatus")
    @Expose
    var currentStatus: PatientStatus? = null

    @SerializedName("currentSubstatus")
    @Expose
    var currentSubStatus: PatientSubStatus? = null

    @SerializedName("details")
    @Expose
    var details: RealmList<DetailItem> = RealmList()

    @SerializedName("history")
    @Expose
    var history: RealmList<StatusHistory> = RealmList()

    /**
     * Joins with one space, so a blank last name leaves a trailing space: "Ann" and "" give "Ann
     * ".
     */
    fun getName() = "$firstName $lastName"

    constructor(parcel: Parcel) : this() {
        guid = parcel.readString() ?: ""
        firstName = parcel.readString() ?: ""
        lastName = parcel.readString() ?: ""
        currentStatus = parcel.readParcelable(PatientStatus::class.java.classLoader)
        currentSubStatus = parcel.readParcelable(PatientSubStatus::class.java.classLoader)
        // A null list read from the parcel adds nothing, leaving the list empty rather than null.
        details.addAll(parcel.createTypedArrayList(DetailItem) ?: emptyList())
        history.addAll(parcel.createTypedArrayList(StatusHistory) ?: emptyList())
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(guid)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeParcelable(currentStatus, flags)
        parcel.writeParcelable(currentSubStatus, flags)
        parcel.writeTypedList(details)
        parcel.writeTypedList(history)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Patient> {
        override fun createFromParcel(parcel: Parcel): Patient {
            return Patient(parcel)
        }

        override fun newArray(size: Int): Array<Patient?> {
            return arrayOfNulls(size)
        }
    }
}
