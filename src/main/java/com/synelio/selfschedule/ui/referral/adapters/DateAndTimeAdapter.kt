/*
 * Pages through a list of DaySlot values, one TimeSlotsFragment per day, and hands each fragment
 * its day as a parcelable argument. Tabs for the pager can use custom views built by getTabView,
 * which show the month, weekday and day number. When the selection changes, updateTabView
 * recolours those same views and swaps the highlight background. updateTabView therefore expects
 * each tab's customView to be a view that getTabView created.
 */
package com.synelio.selfschedule.ui.referral.adapters

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.synelio.selfschedule.R
import com.synelio.selfschedule.data.models.local.DaySlot
import com.synelio.selfschedule.ui.referral.views.TimeSlotsFragment
import com.google.android.material.tabs.TabLayout
import java.util.Locale

/**
 * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen is resumed. The state pager
 * adapter can destroy far-off pages and keep only their saved state.
 */
class DateAndTimeAdapter(fm: FragmentManager, private val context: Context, private val daySlots: List<DaySlot>) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        // Each call builds a fresh fragment. The day goes in the arguments bundle, so it comes
        // back when the fragment is recreated from saved state.
        val fragment = TimeSlotsFragment()
        val bundle = Bundle()

        bundle.putParcelable(TimeSlotsFragment.DAY_SLOT, daySlots[position])
        fragment.arguments = bundle

        return fragment
    }

    override fun getCount(): Int {
        return daySlots.size
    }

    /**
     * Returns the page title to display in the TabLayout
     */
    override fun getPageTitle(position: Int): CharSequence? {
        // The title is only the day number, so a day whose dayOfMonth is 7 shows "7".
        return daySlots[position].dayOfMonth.toString()
    }

    fun getTabView(position: Int): View {
        // The view is inflated with no parent, so the TabLayout supplies the layout params when it
        // adopts it as the tab's custom view.
        val inflatedLayout = LayoutInflater.from(context).inflate(R.layout.container_date_and_time_tab, null)
        val tvMonth = inflatedLayout.findViewById<TextView>(R.id.month_name)
        val tvDay = inflatedLayout.findViewById<TextView>(R.id.day_name)
        val tvDayNumber = inflatedLayout.findViewById<TextView>(R.id.day_number)

        tvMonth.text = daySlots[position].monthAsString
        tvDay.text = daySlots[position].dayAsString
        // Uses the default locale, so the digits follow that locale's numbering.
        tvDayNumber.text = String.format(Locale.getDefault(),"%d", daySlots[position].dayOfMonth)

        return inflatedLayout
    }

    @ColorRes
    private fun getDayNameColor(tabSelected: Boolean): Int {
        // A selected tab shows the month and weekday in white, and an unselected tab shows them in
        // grey.
        return if (tabSelected) R.color.white_to_white else R.color.grey
    }

    @ColorRes
    private fun getDayNumberColor(tabSelected: Boolean): Int {
        // The day number is white when selected and black_to_white otherwise.
        return if (tabSelected) R.color.white_to_white else R.color.black_to_white
    }

    fun updateTabView(tab: TabLayout.Tab, tabSelected: Boolean) {
        val inflatedLayout = tab.customView

        // A tab without a custom view is left untouched.
        inflatedLayout?.let {
            val textColorForDayName = ContextCompat.getColor(context, getDayNameColor(tabSelected))
            val textColorForDayNumber = ContextCompat.getColor(context, getDayNumberColor(tabSelected))
            val rectangle = it.findViewById<LinearLayout>(R.id.selected_rectangle)
            val tvDay = it.findViewById<TextView>(R.id.day_name)
            val tvMonth = it.findViewById<TextView>(R.id.month_name)
            val tvDayNumber = it.findViewById<TextView>(R.id.day_number)

            tvMonth.setTextColor(textColorForDayName)
            tvDay.setTextColor(textColorForDayName)
            tvDayNumber.setTextColor(textColorForDayNumber)

            // The selected tab gets the highlight drawable, while the others get a plain colour
            // resource as their background.
            if (tabSelected) {
                rectangle.setBackgroundResource(R.drawable.selected_rectangle)
            } else {
                rectangle.setBackgroundResource(R.color.white_to_black)
            }
        }
    }
}
