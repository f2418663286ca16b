/*
 * Shows the time slots of one DaySlot passed in the fragment arguments and copies a chosen slot
 * into the app's patient info. onViewCreated calls loadContent, which reads the DaySlot,
 * preselects its first slot when none is selected and fills the list. Clicking a slot, or resuming
 * the fragment, writes that slot's values through saveTimeSlotData.
 */
package com.synelio.selfschedule.ui.referral.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.synelio.selfschedule.R
import com.synelio.selfschedule.data.models.local.DaySlot
import com.synelio.selfschedule.data.models.local.TimeSlot
import com.synelio.selfschedule.ui.SelfScheduleApp
import com.synelio.selfschedule.ui.common.GlobalAppHandler
import com.synelio.selfschedule.ui.referral.adapters.TimeSlotAdapter

class TimeSlotsFragment : Fragment() {
    companion object {
        const val DAY_SLOT = "DAY_SLOT"
    }

    /**
     * Resolved lazily from the hosting activity on first use.
     */
    private val thisApp: SelfScheduleApp by lazy {
        GlobalAppHandler.getApplication(activity)
    }

    private var daySlot: DaySlot? = null

    private fun displayDaySlot(daySlot: DaySlot) {
        val adapter = TimeSlotAdapter(
            timeSlots = daySlot.timeSlots,
            onItemClick = { timeSlot ->
                saveTimeSlotData(timeSlot)
            }
        )

        // The view!! is non-null here because loadContent runs only from onViewCreated, after
        // onCreateView has returned the inflated layout.
        view!!.findViewById<RecyclerView>(R.id.rvSlots).run {
            layoutManager = LinearLayoutManager(this@TimeSlotsFragment.context)
            this.adapter = adapter
        }
    }

    private fun loadContent() {
        // Without arguments nothing is shown and daySlot keeps its current value.
        val arguments = arguments ?: return
        daySlot = arguments.getParcelable<DaySlot>(DAY_SLOT)

        // Preselect the first slot when nothing has been chosen yet
        if (daySlot != null && !daySlot!!.hasSelectedSlot()) {
            daySlot?.timeSlots?.firstOrNull()?.isSelected = true
        }
        daySlot?.run { displayDaySlot(daySlot!!) }
    }

    private fun saveTimeSlotData(item: TimeSlot) {
        with(thisApp.patientInfo) {
            this?.run {
                // The date comes from the whole day, while the interval, start and end come from
                // the slot. Nothing is written if patientInfo is null.
                dateOfAssessment = this@TimeSlotsFragment.daySlot?.dateOfAssessment
                timeOfAssessment = item.dailyInterval
                timeStart = item.start
                timeEnd = item.end
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_time_slots, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadContent()
    }

    override fun onResume() {
        super.onResume()

        if (daySlot == null) {
            return
        }
        // Saves the first slot marked selected on each resume, such as the one preselected in
        // loadContent.
        val selectedTimeSlot = daySlot?.timeSlots?.firstOrNull { it.isSelected } ?: return
        saveTimeSlotData(selectedTimeSlot)
    }
}
