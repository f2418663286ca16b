/*
 * Collects optional extra patient details (date of birth, four last digits, medications, notes)
 * and stores them on the shared patientInfo object held by the application. onViewCreated draws a
 * progress dot strip, fills the fields from patientInfo, then wires the controls. The Next button
 * checks the form, copies each non-empty field back to patientInfo, and then either returns to the
 * previous screen or moves on to the summary, depending on the isEditable argument. The soft-input
 * mode is switched to pan on view creation and set back to resize in onDestroy.
 */
package com.synelio.selfschedule.ui.referral.views

import android.app.DatePickerDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.content.Context
import android.widget.DatePicker
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.synelio.selfschedule.R
import com.synelio.selfschedule.contracts.OnLandscapeConfiguration
import com.synelio.selfschedule.tools.initKeyboardListener
import com.synelio.selfschedule.ui.SelfScheduleApp
import com.synelio.selfschedule.ui.common.GlobalAppHandler
import com.google.android.material.textfield.TextInputLayout
import kotlinx.android.synthetic.main.fragment_have_ecp_more_info.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class HaveECPMoreInfoFragment : Fragment() {

    private val args: HaveECPMoreInfoFragmentArgs by navArgs()
    private val thisApp: SelfScheduleApp by lazy {
        GlobalAppHandler.getApplication(activity)
    }
    private var landscapeConfiguration: OnLandscapeConfiguration? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_have_ecp_more_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        // The order matters: loadContent fills the fields before setControls attaches any
        // listeners.
        displayProgressIndicator()
        loadContent()
        setControls()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Stays null when the host activity does not implement OnLandscapeConfiguration.
        if (context is OnLandscapeConfiguration) landscapeConfiguration = context
    }

    /**
     * An empty field is valid. Only a non-empty value whose length is not 4 fails: "123" sets the
     * error, while "" and "1234" clear it.
     */
    private fun checkFormValidity(): Boolean {

        val lastDigitSSN = view?.findViewById<EditText>(R.id.etLastDigitsSSN)!!
        val sSSN = lastDigitSSN.text.toString()
        val errorSSN = sSSN.isNotEmpty() && sSSN.length != 4
        if (errorSSN) view?.findViewById<TextInputLayout>(R.id.tilLastDigitsSNN)!!.error = getString(R.string.generic_error_ssn_last_four_is_invalid)
        else view?.findViewById<TextInputLayout>(R.id.tilLastDigitsSNN)!!.error = null

        return !errorSSN
    }
    private fun hideKeyboard() {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(view?.windowToken, 0)
    }
    private fun setKeyboardListener() {
        initKeyboardListener(this, scrollView) { keyboardIsVisible ->
            if (!isVisible) return@initKeyboardListener
            val lc = landscapeConfiguration
            // Dots are only toggled when there is no landscape config or the config reports
            // landscape.
            if (lc != null && !lc.isLandscape()) return@initKeyboardListener
            if (keyboardIsVisible) dotsIndicator.visibility = View.GONE
            else Handler(Looper.getMainLooper()).postDelayed({ dotsIndicator?.visibility = View.VISIBLE }, 100L)
        }
    }
    private fun setControls() {
        setKeyboardListener()
        ivBack.setOnClickListener { findNavController().popBackStack() }
        tvCancel.setOnClickListener {
            // Clears the stored patient data before leaving, so the home screen starts fresh.
            thisApp.patientInfo?.clearPatientData()
            hideKeyboard()
            findNavController().navigate(R.id.action_global_home)
        }
        // DATE PICKER for DOB
        val myCalendar: Calendar = Calendar.getInstance()

        // DatePicker passes a zero-based month, which Calendar.MONTH also expects, so it is stored
        // unchanged.
        val dateSetListener = DatePickerDialog.OnDateSetListener { _: DatePicker, year: Int, month: Int, day: Int ->
            myCalendar.set(Calendar.YEAR, year)
            myCalendar.set(Calendar.MONTH, month)
            myCalendar.set(Calendar.DAY_OF_MONTH, day)
            updateLabel(myCalendar)
        }
        // The dialog opens 38 years before the current year, on today's month and day. The
        // listener writes into this same myCalendar.
        val dialog = DatePickerDialog(requireContext(), dateSetListener, myCalendar[Calendar.YEAR] - 38, myCalendar[Calendar.MONTH], myCalendar[Calendar.DAY_OF_MONTH])
        // Dates after the moment the dialog is built cannot be picked.
        dialog.datePicker.maxDate = Date().time
        etDateOfBirth.setOnClickListener {
            // Repeated taps do not stack dialogs while one is already open.
            if (dialog.isShowing) return@setOnClickListener
            dialog.show()
            dialog.datePicker.touchables[0].performClick()
        }

        btNext.setOnClickListener {
            // On failure the error is already shown on the layout, so nothing is saved.
            if (!checkFormValidity()) return@setOnClickListener

            val sDob = etDateOfBirth.text.toString()
            // Only non-empty values overwrite. Clearing a field leaves the earlier stored value in
            // place.
            if (sDob.isNotEmpty()) thisApp.patientInfo!!.dob = sDob

            val sSSN = etLastDigitsSSN.text.toString()
            if (sSSN.isNotEmpty()) thisApp.patientInfo!!.ssn = sSSN

            val sMeds = etMedications.text.toString()
            if (sMeds.isNotEmpty()) thisApp.patientInfo!!.meds = sMeds

            val sNotes = etNotes.text.toString()
            if (sNotes.isNotEmpty()) thisApp.patientInfo!!.notes = sNotes

            // When isEditable is true, the screen was reached for an edit and returns to its
            // caller. Otherwise the flow continues to the summary with ADDITION_INFO.
            if (args.isEditable) {
                hideKeyboard()
                findNavController().popBackStack()
            } else findNavController().navigate(HaveECPMoreInfoFragmentDirections.actionHaveECPMoreInfoFragmentToSummaryFragment(SummaryFragment.InitializeFrom.ADDITION_INFO))
        }
    }

    private fun loadContent() {
        val sDob = thisApp.patientInfo?.dob
        // Only non-empty stored values are written into the fields, so layout defaults stay
        // otherwise.
        if (!sDob.isNullOrEmpty()) etDateOfBirth.setText(sDob)
        val sSSN = thisApp.patientInfo?.ssn
        if (!sSSN.isNullOrEmpty()) etLastDigitsSSN.setText(sSSN)
        val sMeds = thisApp.patientInfo?.meds
        if (!sMeds.isNullOrEmpty()) etMedications.setText(sMeds)
        val sNotes = thisApp.patientInfo?.notes
        if (!sNotes.isNullOrEmpty()) etNotes.setText(sNotes)
    }

    private fun displayProgressIndicator() {
        // The pager is never added to the layout. It only feeds the indicator a count of 7 and a
        // current page.
        val pager = ViewPager(requireContext())
        pager.adapter = object : PagerAdapter() {
            override fun isViewFromObject(view: View, `object`: Any): Boolean = false
            override fun getCount(): Int = 7
        }
        // Index 5 is zero-based, so the sixth of seven dots is marked.
        pager.currentItem = 5
        dotsIndicator.setViewPager(pager)
    }

    private fun updateLabel(myCalendar: Calendar) {
        val myFormat = SimpleDateFormat("MM/dd/yyyy", Locale.US)
        // For example, year 1990, month index 0 and day 5 produce "01/05/1990".
        etDateOfBirth.setText(myFormat.format(myCalendar.time))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the pan mode set in onViewCreated, so later screens resize for the keyboard.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }
}
