/*
 * Models a patient sub-status that Realm stores, Gson maps by its exposed fields, and Android
 * sends as a Parcel, including when it is nested inside a StatusHistory. Equality uses both name
 * and color.
 */
package com.synelio.selfschedule.data.models.local

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.realm.RealmObject

open class PatientSubStatus() : RealmObject(), Parcelable {

    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("createdAt")
    var createdAt: String = ""

    // Falls back to the default purple when no color is stored
    @Expose
    @SerializedName("color")
    var color: String? = null
        get() = field ?: "#664199"

    /**
     * Reads name, color and createdAt in the order writeToParcel writes them. A null name comes
     * back as "".
     */
    constructor(parcel: Parcel) : this() {
        name = parcel.readString() ?: ""
        color = parcel.readString() ?: "#664199"
        createdAt = parcel.readString() ?: ""
    }

    override fun equals(other: Any?): Boolean {
        return if (other is PatientSubStatus) {
            // Color is compared through its getter, so a stored null and "#664199" count as the
            // same color.
            name == other.name && this.color == other.color
        } else {
            false
        }
    }

    /**
     * Hashes the same two fields that equals compares, using the usual 31 multiplier. A null name
     * starts the result at 0.
     */
    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + (color?.hashCode() ?: 0)
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(color)
        parcel.writeString(createdAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PatientSubStatus> {
        override fun createFromParcel(parcel: Parcel): PatientSubStatus {
            return PatientSubStatus(parcel)
        }

        override fun newArray(size: Int): Array<PatientSubStatus?> {
            return arrayOfNulls(size)
        }
    }
}
