/*
 * Holds a Gson-parsed time-slot reply and derives per-day groups from its flat slot list. The raw
 * type string is private and is read only through getType, which returns it as an enum.
 * getDaySlots computes the grouping once and reuses it.
 */
package com.synelio.selfschedule.data.models.remote

import com.synelio.selfschedule.data.models.local.Alert
import com.synelio.selfschedule.data.models.local.DaySlot
import com.synelio.selfschedule.data.models.local.TimeSlot
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Locale

class ResponseTimeSlots {
    @Expose
    @SerializedName("type")
    private var type: String? = null

    @Expose
    @SerializedName("count")
    var count: Int? = null

    @Expose
    @SerializedName("alertIfPhone")
    var alertIfPhone: Alert? = null

    @Expose
    @SerializedName("slots")
    var slots: MutableList<TimeSlot>? = null

    private var cachedDaySlots: MutableList<DaySlot>? = null


    // Groups the time slots by day of month, keeping the order of first appearance
    private fun initDaySlots() =
        slots?.groupBy { it.dayOfMonth }?.map { daySlot ->
            DaySlot(
                daySlot.value.first().dayAsString,
                daySlot.key,
                daySlot.value.first().monthAsString,
                daySlot.value
            )
        }?.toMutableList() ?: mutableListOf()

    /**
     * Builds the list on the first call and reuses it afterwards. An empty result is cached too,
     * so slots set later are never seen.
     */
    fun getDaySlots() = cachedDaySlots ?: initDaySlots().also { cachedDaySlots = it }

    /**
     * Lowercases with the default locale, so "Phone" maps to PHONE; null or any other text gives
     * UNKNOWN.
     */
    fun getType() = when (type?.lowercase(Locale.getDefault())) {
        "in-home" -> Type.IN_HOME
        "phone" -> Type.PHONE
        else -> Type.UNKNOWN
    }

    fun setType(type: String) {
        this.type = type
    }

    enum class Type {
        IN_HOME,
        PHONE,
        UNKNOWN
    }

}
