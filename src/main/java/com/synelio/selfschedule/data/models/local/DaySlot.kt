/*
 * Groups one day's time slots with its day name, day of month and month name. It is written to a
 * Parcel and read back in the same field order.
 */
package com.synelio.selfschedule.data.models.local

import android.os.Parcel
import android.os.Parcelable

class DaySlot(
    val dayAsString: String,
    val dayOfMonth: Int,
    val monthAsString: String,
    val timeSlots: List<TimeSlot>
) : Parcelable {

    /**
     * Joins the parts as day, then month, then day of month, so Mon, Jan and 5 give "Mon, Jan 5".
     * It is never null despite the nullable type.
     */
    val dateOfAssessment: String? get() = "$dayAsString, $monthAsString $dayOfMonth"

    /**
     * True if at least one slot is selected, and false for an empty list.
     */
    fun hasSelectedSlot(): Boolean = timeSlots.any { it.isSelected }

    /**
     * A null string becomes empty text and a missing list becomes an empty list.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.createTypedArrayList(TimeSlot) ?: emptyList()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(dayAsString)
        parcel.writeInt(dayOfMonth)
        parcel.writeString(monthAsString)
        parcel.writeTypedList(timeSlots)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DaySlot> {
        override fun createFromParcel(parcel: Parcel): DaySlot {
            return DaySlot(parcel)
        }

        override fun newArray(size: Int): Array<DaySlot?> {
            return arrayOfNulls(size)
        }
    }
}
