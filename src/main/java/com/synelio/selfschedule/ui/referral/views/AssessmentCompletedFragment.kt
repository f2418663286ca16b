/*
 * Final step of a referral flow, run in one of two modes taken from the navigation args. MORE_INFO
 * shows a form for date of birth, last four SSN digits, medications and notes, and sends it
 * through the view model. CONFIRMATION hides that form. Either way, the Done button ends by
 * clearing the app's stored patient info and navigating home. If the host activity implements
 * OnLoadingListener, it shows and hides its loading state during the update request.
 */
package com.synelio.selfschedule.ui.referral.views

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.synelio.selfschedule.R
import com.synelio.selfschedule.contracts.OnLoadingListener
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.tools.serverDateFormat
import com.synelio.selfschedule.ui.SelfScheduleApp
import com.synelio.selfschedule.ui.common.GlobalAppHandler
import com.synelio.selfschedule.ui.common.ViewModelFactory
import com.synelio.selfschedule.ui.referral.viewmodels.AssessmentCompletedViewModel
import kotlinx.android.synthetic.main.fragment_assessment_completed.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class AssessmentCompletedFragment : Fragment() {

    enum class InitializeFor {
        MORE_INFO,
        CONFIRMATION
    }

    private val args: AssessmentCompletedFragmentArgs by navArgs()
    /**
     * Looked up on first use through GlobalAppHandler with the current activity; used to read the
     * patient's id and to clear the patient info.
     */
    private val thisApp: SelfScheduleApp by lazy { GlobalAppHandler.getApplication(activity) }
    private val viewModel: AssessmentCompletedViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(context?.let { DataBase.getInstance(it) })
        )[AssessmentCompletedViewModel::class.java]
    }

    /**
     * Set only when the host implements OnLoadingListener; otherwise the loading calls below do
     * nothing.
     */
    private var loadingListener: OnLoadingListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnLoadingListener)
            loadingListener = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_assessment_completed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadContent()
        setControls()
    }

    // The extra details are only asked for after a scheduled slot
    private fun loadContent() {
        llMoreInfo.visibility = when (args.initializeFor) {
            InitializeFor.MORE_INFO -> View.VISIBLE
            InitializeFor.CONFIRMATION -> View.GONE
        }
    }

    private fun goHome() {
        // Patient data is cleared before leaving, so the next referral starts empty.
        thisApp.patientInfo?.clearPatientData()
        findNavController().navigate(R.id.action_global_home)
    }

    // Same rule as the more info step: the SSN part is empty or its last four digits
    private fun checkFormValidity(): Boolean {
        val ssn = etLastDigitsSSN.text.toString()
        // Only the length is checked: "" and "1234" pass, while "123" fails.
        val errorSSN = ssn.isNotEmpty() && ssn.length != 4
        etLastDigitsSSN.error = if (errorSSN) getString(R.string.generic_error_ssn_last_four_is_invalid) else null
        return !errorSSN
    }

    /* Sends the extra details of the referral just scheduled */
    private fun updateReferral() {
        // An invalid field shows its error and no request is sent.
        if (!checkFormValidity()) return
        // Convert date
        var dobTxt = etDateOfBirth.text.toString()
        if (dobTxt.isNotEmpty()) {
            try {
                // Parsed at midnight in the device time zone, then formatted in UTC. At UTC-5,
                // "06/15/1985" becomes "1985-06-15T05:00:00.000Z". On a parse error, the raw text
                // is sent as typed.
                val date = SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(dobTxt)
                dobTxt = serverDateFormat().format(date?.time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
        // A missing patient id is sent as an empty string.
        viewModel.updatePatientData(
            thisApp.patientInfo?.userSfid ?: "",
            dobTxt,
            etLastDigitsSSN.text.toString(),
            etMedications.text.toString(),
            etNotes.text.toString()
        ).observe(viewLifecycleOwner, { resource ->
            if (resource is Resource.Loading) {
                loadingListener?.showLoading()
            } else if (resource is Resource.Error) {
                loadingListener?.hideLoading()
                resource.handleError(context)
            } else if (resource is Resource.Success) {
                loadingListener?.hideLoading()
                // Home is reached only on success; after an error the form stays so the user can
                // retry.
                goHome()
            }
        })
    }

    private fun setControls() {
        // DATE PICKER for DOB
        val myCalendar: Calendar = Calendar.getInstance()
        // The picker opens at today's month and day 38 years back. It writes the chosen date in
        // MM/dd/yyyy, the same pattern updateReferral parses.
        val dialog = DatePickerDialog(requireContext(), { _, year, month, day ->
            myCalendar.set(year, month, day)
            etDateOfBirth.setText(SimpleDateFormat("MM/dd/yyyy", Locale.US).format(myCalendar.time))
        }, myCalendar[Calendar.YEAR] - 38, myCalendar[Calendar.MONTH], myCalendar[Calendar.DAY_OF_MONTH])
        // Setting the maximum to now blocks dates of birth in the future.
        dialog.datePicker.maxDate = Date().time
        etDateOfBirth.setOnClickListener {
            // The guard keeps repeated taps from showing the dialog twice.
            if (!dialog.isShowing) dialog.show()
        }

        btDone.setOnClickListener {
            // MORE_INFO sends the form and goes home on success; CONFIRMATION goes home at once.
            when (args.initializeFor) {
                InitializeFor.MORE_INFO -> updateReferral()
                InitializeFor.CONFIRMATION -> goHome()
            }
        }
    }
}
