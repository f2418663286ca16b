/*
 * A labelled filter with a mutable selection flag and a type, parcelled as the label, then a 1 or
 * 0 byte, then the type's ordinal.
 */
package com.synelio.selfschedule.data.models.local

import android.os.Parcel
import android.os.Parcelable

data class PatientFilter(val filter:String, var isSelected:Boolean = true, val type: Type = Type.OTHER):Parcelable{
    enum class Type{
        ALL, OTHER
    }

    /**
     * Reads in writeToParcel's order; any nonzero byte means selected, and the type is looked up
     * by ordinal, so reordering Type's constants remaps stored values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readByte() != 0.toByte(),
        Type.values()[parcel.readInt()]
    )



    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(filter)
        parcel.writeByte(if (isSelected) 1 else 0)
        parcel.writeInt(type.ordinal)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PatientFilter> {
        override fun createFromParcel(parcel: Parcel): PatientFilter {
            return PatientFilter(parcel)
        }

        override fun newArray(size: Int): Array<PatientFilter?> {
            return arrayOfNulls(size)
        }
    }

}
