/*
 * Shows a patient's available time slots as one tab per day over a ViewPager, and lets the user
 * move back, cancel the referral or continue. On view creation the edit flag is copied from the
 * navigation arguments, then displayContent builds day slots from patientInfo.timeSlots and runs
 * buildDaySlots: tab content first, then the selection listener, then the initial selection. In
 * edit mode the initial selection is the tab whose date matches the stored assessment start time,
 * falling back to the first tab. The fields adapter, daySlots and referPatientEditMode carry state
 * between these steps.
 */
package com.synelio.selfschedule.ui.referral.views

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.synelio.selfschedule.R
import com.synelio.selfschedule.data.models.local.DaySlot
import com.synelio.selfschedule.tools.AppDateUtils
import com.synelio.selfschedule.ui.SelfScheduleApp
import com.synelio.selfschedule.ui.common.GlobalAppHandler
import com.synelio.selfschedule.ui.referral.adapters.DateAndTimeAdapter
import com.google.android.material.tabs.TabLayout
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DateAndTimeFragment : Fragment() {
    /**
     * Resolved lazily on first use, which happens from onViewCreated onward, when the activity is
     * attached.
     */
    private val thisApp by lazy{ GlobalAppHandler.getApplication(activity) }

    private val args: DateAndTimeFragmentArgs by navArgs()
    private var adapter: DateAndTimeAdapter? = null
    /**
     * Stays null until displayContent finds time slots; setupTabsContent builds nothing while it
     * is null.
     */
    private var daySlots: List<DaySlot>? = null
    /**
     * Starts from args.isEditable but is cleared when the stored assessment cannot be matched to a
     * tab, so the first tab is used instead.
     */
    private var referPatientEditMode : Boolean = false

    // Automatically select the first tab, or the previously chosen one in edit mode
    private fun autoSelectFirstTab() {
        // populateSelectedTab clears the flag before calling back here, so this recursion goes at
        // most one level deep.
        if(referPatientEditMode) {
            populateSelectedTab()
            return
        }
        // Null when there are no tabs, so nothing is selected. If tab 0 is already selected,
        // TabLayout reports a reselect, and the listener highlights it either way.
        requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)?.select()
    }

    private fun buildDaySlots() {
        setupTabsContent()
        setupTabsListeners()
        autoSelectFirstTab()
    }

    private fun displayContent() {
        // Without time slots, no tabs are built and the button text is left unchanged.
        thisApp.patientInfo?.timeSlots?.let {
            daySlots = it.getDaySlots()
            thisApp.patientInfo?.daySlot = daySlots
            buildDaySlots()

            // setup button text
            val btNext = requireView().findViewById<Button>(R.id.btNext)
            btNext.text = getString(R.string.refer_patient_info_base_fragment_next_btn_text)
        }
    }

    private fun displayProgressIndicator() {
        context?.let{
            // This pager is never added to the layout. It only gives DotsIndicator a count and a
            // position, so no page views are ever made and isViewFromObject can return false.
            val referralProgressViewPager = ViewPager(it).apply {
                adapter = object : PagerAdapter() {
                    override fun getCount(): Int {
                        return 7 // Total number of steps
                    }

                    override fun isViewFromObject(view: View, `object`: Any): Boolean {
                        return false
                    }
                }
                // Zero-based, so the sixth of seven dots is highlighted.
                currentItem = 5 // Initial progress step
            }

            // display indicator
            requireView().findViewById<DotsIndicator>(R.id.dotsIndicator)?.setViewPager(referralProgressViewPager)
        }
    }


    private fun hideKeyboard() {
        // After the fragment detaches, context is null and this does nothing.
        val imm: InputMethodManager? = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    private fun populateSelectedTab() {
        // Inside run, this is the flag; the return leaves populateSelectedTab.
        referPatientEditMode.run {
            if (!this) return

            thisApp.patientInfo?.run {
                // An edit preselection needs all three stored values; if any is blank, it falls
                // back to the first tab.
                if (dateOfAssessment.isNullOrBlank() || address.isNullOrBlank() || timeOfAssessment.isNullOrBlank()) {
                    referPatientEditMode = false
                    autoSelectFirstTab()
                    return
                }
                // Shadows the patientInfo property of the same name. If conversion gives null, the
                // calendar keeps the current time, so today's date is matched instead.
                val timeStart = AppDateUtils.convertStringToDate(timeStart)
                val calendar = Calendar.getInstance().apply {
                    if (timeStart != null) {
                        time = timeStart
                    }
                }
                // For a start on 3 March in an English locale this yields "3 Mar". It matches only
                // a tab whose day_number reads "3" and whose month_name reads "Mar". A missing
                // month view gives the string "null" and never matches.
                val sdf = SimpleDateFormat("d MMM", Locale.getDefault())
                val formattedDate = sdf.format(calendar.time)

                var isFound : Boolean = false
                val numberOfTabs = requireView().findViewById<TabLayout>(R.id.tabLayout).tabCount
                for (index in 0 until numberOfTabs) {
                    val customView =
                        requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(index)?.customView
                    val monthString =
                        customView?.findViewById<TextView>(R.id.month_name)?.text.toString()
                    val dateString = customView?.findViewById<TextView>(R.id.day_number)?.text

                    if (formattedDate == "$dateString $monthString") {
                        isFound = true
                        requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(index)
                            ?.select()
                        break
                    }
                }
                // No tab shows the stored date, so edit mode is dropped and the first tab is
                // chosen.
                if (!isFound) {
                    referPatientEditMode = false
                    autoSelectFirstTab()
                }
            }
        }
    }

    private fun setControls() {
        // back button
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            hideKeyboard()
            findNavController().popBackStack()
        }
        // cancel button
        requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            // clear patient info data
            thisApp.patientInfo?.clearPatientData()

            // go back home
            hideKeyboard()
            findNavController().navigate(R.id.action_global_home)
        }

        // next button
        requireView().findViewById<Button>(R.id.btNext).setOnClickListener {
            // Reads the original argument, not referPatientEditMode, so a cleared edit flag still
            // returns to the previous screen.
            if(args.isEditable){
                hideKeyboard()
                // go back to the previous screen
                findNavController().popBackStack()
            }else{
                val action = DateAndTimeFragmentDirections.actionDateAndTimeFragmentToSummaryFragment(SummaryFragment.InitializeFrom.TIME_SLOTS)
                findNavController().navigate(action)
            }
        }
    }

    private fun setupTabsContent() {
        context?.let { localContext ->
            daySlots?.let {
                // give the TabLayout the ViewPager
                requireView().findViewById<TabLayout>(R.id.tabLayout)
                    .setupWithViewPager(requireView().findViewById(R.id.viewPager))
                // Null removes the touch ripple from the tabs.
                requireView().findViewById<TabLayout>(R.id.tabLayout).tabRippleColor = null

                // attach the adapter to the ViewPager
                adapter = DateAndTimeAdapter(childFragmentManager, localContext, it)
                requireView().findViewById<ViewPager>(R.id.viewPager).adapter = adapter

                // iterate through all the tabs and set the custom view
                for (index in 0 until requireView().findViewById<TabLayout>(R.id.tabLayout).tabCount) {
                    requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(index)
                        ?.let { tabItem ->
                            tabItem.customView = adapter?.getTabView(index)
                            // Every tab is first drawn unselected; the listener below draws the
                            // highlight when a tab is selected.
                            adapter?.updateTabView(tabItem, false)
                        }
                }
            }
        }
    }

    /**
     * Keeps each tab's custom view in step with the selection; it must be added before
     * autoSelectFirstTab so the first selection is drawn.
     */
    private fun setupTabsListeners() {
        requireView().findViewById<TabLayout>(R.id.tabLayout)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    adapter?.updateTabView(tab, true)
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                    adapter?.updateTabView(tab, false)
                }

                override fun onTabReselected(tab: TabLayout.Tab) {
                    adapter?.updateTabView(tab, true)
                }
            })
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_date_and_time, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // display progress indicator
        displayProgressIndicator()

        // Set before displayContent, because autoSelectFirstTab reads it during tab setup.
        referPatientEditMode = args.isEditable
        displayContent()
        setControls()
    }
}
