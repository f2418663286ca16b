/*
 * A time slot read from JSON as start, end and daily interval strings, plus a local selected flag.
 * Its day of month, day name and month name are derived from start on each read. Parceling writes
 * the three strings and then the flag as one byte, and reads them back in the same order.
 */
package com.synelio.selfschedule.data.models.local

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.synelio.selfschedule.tools.AppDateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class TimeSlot() : Parcelable {

    @Expose
    @SerializedName("start")
    var start: String? = null

    @Expose
    @SerializedName("end")
    var end: String? = null

    @Expose
    @SerializedName("dailyInterval")
    var dailyInterval: String? = null

    var isSelected: Boolean = false

    // The day of the slot, read from its start
    private val startDay: Calendar
        get() = Calendar.getInstance().apply { AppDateUtils.convertStringToDate(start)?.let { time = it } }

    /**
     * Each read builds a new Calendar. If converting start gives null, the Calendar keeps the
     * current time, so these values then describe today.
     */
    val dayOfMonth: Int get() = startDay.get(Calendar.DAY_OF_MONTH)
    /**
     * EEE and MMM give short names in the device locale, for example "Mon" and "Jan" in English.
     * Each call creates a new formatter.
     */
    val dayAsString: String get() = SimpleDateFormat("EEE", Locale.getDefault()).format(startDay.time)
    val monthAsString: String get() = SimpleDateFormat("MMM", Locale.getDefault()).format(startDay.time)

    /**
     * Reads in the order the fields were written, and any non-zero byte means selected.
     */
    constructor(parcel: Parcel) : this() {
        start = parcel.readString()
        end = parcel.readString()
        dailyInterval = parcel.readString()
        isSelected = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(start)
        parcel.writeString(end)
        parcel.writeString(dailyInterval)
        parcel.writeByte(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TimeSlot> {
        override fun createFromParcel(parcel: Parcel): TimeSlot {
            return TimeSlot(parcel)
        }

        override fun newArray(size: Int): Array<TimeSlot?> {
            return arrayOfNulls(size)
        }
    }
}
