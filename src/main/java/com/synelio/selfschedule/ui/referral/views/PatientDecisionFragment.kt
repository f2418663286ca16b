/*
 * Shows a screen where the patient picks one of two choices and then moves on to a destination
 * that depends on the choice. The wording of the first card depends on the slot type passed in the
 * navigation arguments. When the view is created, the fragment draws a fixed progress dot row,
 * hides the keyboard, fills in both cards, re-applies any earlier choice and wires the click
 * handlers. selectedOption is the state they all share: tapping a card sets it, enables Next and
 * restyles both cards, and Next routes on it. Cancel clears the stored patient data and returns
 * home.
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
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.synelio.selfschedule.R
import com.synelio.selfschedule.data.models.remote.ResponseTimeSlots.Type
import com.synelio.selfschedule.tools.color
import com.synelio.selfschedule.tools.shortToast
import com.synelio.selfschedule.ui.SelfScheduleApp
import com.synelio.selfschedule.ui.common.GlobalAppHandler
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import kotlinx.android.synthetic.main.fragment_patient_decision.*

class PatientDecisionFragment : Fragment() {

    enum class Option { FIRST, SECOND }

    private val thisApp: SelfScheduleApp
            by lazy { GlobalAppHandler.getApplication(activity) }

    // Stays null until a card is tapped. It lives on the fragment rather than on the view, so
    // loadContent can restore the highlight when the view is rebuilt for the same instance.
    private var selectedOption: Option? = null

    private val args: PatientDecisionFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_patient_decision, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        displayProgressIndicator()
        hideKeyboard()
        loadContent()
        setControls()
    }

    // Returns a card to its unselected grey look. Text colours are only reset while a Context is
    // available.
    private fun deselectFirstOption() {
        rlFirstOption.setBackgroundResource(R.drawable.shape_light_grey_rounded_17dp)
        ivCheckerFirst.setImageResource(R.drawable.shape_dark_grey_oval)
        context?.let {
            tvTitleFirst.setTextColor(color(it, R.color.dark_grey_to_light_white))
            tvMessageFirst.setTextColor(color(it, R.color.dark_grey_to_light_white))
        }
    }

    private fun deselectSecondOption() {
        rlSecondOption.setBackgroundResource(R.drawable.shape_light_grey_rounded_17dp)
        ivCheckerSecond.setImageResource(R.drawable.shape_dark_grey_oval)
        context?.let {
            tvTitleSecond.setTextColor(color(it, R.color.dark_grey_to_light_white))
            tvMessageSecond.setTextColor(color(it, R.color.dark_grey_to_light_white))
        }
    }

    private fun displayFirstOption() {
        // An UNKNOWN slot type removes this screen from the back stack; passing inclusive = true
        // pops this destination too, not just what is above it.
        when (args.slotType) {
            Type.IN_HOME -> {
                tvTitleFirst.text =
                    getString(R.string.label_schedule_an_in_home_assessment_now_title)
                tvMessageFirst.text =
                    getString(R.string.label_schedule_an_in_home_assessment_now_message)
            }

            Type.PHONE -> {
                tvTitleFirst.text = getString(R.string.label_schedule_a_phone_assessment_now_title)
                tvMessageFirst.text =
                    getString(R.string.label_schedule_a_phone_assessment_now_message)
            }

            Type.UNKNOWN -> findNavController().popBackStack(R.id.patientDecisionFragment, true)
        }
    }

    // Uses a ViewPager that never hosts any pages, only so the dots indicator has something to
    // follow. With 7 pages and zero-based item 4, the fifth of seven dots is highlighted.
    private fun displayProgressIndicator() {

        context?.let {
            val viewPager = ViewPager(it)

            val pagerAdapter = object : PagerAdapter() {
                // Returning false means no page view is ever matched, which is harmless because
                // the pager is never shown.
                override fun isViewFromObject(view: View, `object`: Any): Boolean = false
                override fun getCount(): Int = 7
            }

            viewPager.adapter = pagerAdapter
            viewPager.currentItem = 4
            dotsIndicator.setViewPager(viewPager)
        }

    }

    // Every known slot type gets the same second-card text; only UNKNOWN leaves the screen.
    private fun displaySecondOption() {
        when (args.slotType) {
            Type.UNKNOWN -> findNavController().popBackStack(R.id.patientDecisionFragment, true)

            else -> {
                tvTitleSecond.text =
                    getString(R.string.label_have_exact_care_call_to_discuss_title)
                tvMessageSecond.text =
                    getString(R.string.label_have_exact_care_call_to_discuss_message)
            }
        }
    }

    // The safe cast and null checks make this do nothing when the fragment has no Context or no
    // view.
    private fun hideKeyboard() {
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager?)
            ?.hideSoftInputFromWindow(
                view?.windowToken, 0
            )
    }

    private fun loadContent() {
        displayFirstOption()
        displaySecondOption()

        // Next is enabled here only when a choice survived from an earlier view.
        if (selectedOption != null) btNext.isEnabled = true

        selectedOption?.let {
            when (it) {
                Option.FIRST -> selectFirstOption()
                Option.SECOND -> selectSecondOption()
            }
        }
    }

    // Deselecting the other card first keeps at most one card highlighted. The whole body,
    // including the deselect, is skipped when the fragment is detached.
    private fun selectFirstOption() {
        context?.let {
            deselectSecondOption()
            rlFirstOption.setBackgroundResource(R.drawable.shape_blue_rounded_17dp)
            ivCheckerFirst.setImageResource(R.drawable.ic_blue_check)
            tvTitleFirst.setTextColor(color(it, R.color.white_to_white))
            tvMessageFirst.setTextColor(color(it, R.color.light_grey))
        }
    }

    private fun selectSecondOption() {
        context?.let {
            deselectFirstOption()
            rlSecondOption.setBackgroundResource(R.drawable.shape_blue_rounded_17dp)
            ivCheckerSecond.setImageResource(R.drawable.ic_blue_check)
            tvTitleSecond.setTextColor(color(it, R.color.white_to_white))
            tvMessageSecond.setTextColor(color(it, R.color.light_grey))
        }
    }

    private fun setControls() {
        ivBack.setOnClickListener { findNavController().popBackStack() }

        // Clears the patient data before going home, so a new flow begins empty.
        tvCancel.setOnClickListener {
            thisApp.patientInfo?.clearPatientData()
            hideKeyboard()
            findNavController().navigate(R.id.action_global_home)
        }

        rlFirstOption.setOnClickListener {
            // Tapping the card that is already selected is ignored, so the styling is not redone.
            if (selectedOption == Option.FIRST) return@setOnClickListener

            btNext.isEnabled = true
            selectedOption = Option.FIRST
            selectFirstOption()
        }

        rlSecondOption.setOnClickListener {
            if (selectedOption == Option.SECOND) return@setOnClickListener

            btNext.isEnabled = true
            selectedOption = Option.SECOND
            selectSecondOption()
        }

        // Each choice leads to a different destination: FIRST goes to date and time selection,
        // SECOND to the more-information screen.
        btNext.setOnClickListener {
            when (selectedOption) {
                Option.FIRST -> findNavController().navigate(R.id.action_patientDecisionFragment_to_dateAndTimeFragment)
                Option.SECOND -> findNavController().navigate(R.id.action_patientDecisionFragment_to_haveECPMoreInfoFragment)
                else -> context?.let {
                    it.shortToast(
                        getString(
                            R.string.info_select_an_option
                        )
                    )
                }
            }
        }

    }

}
