/*
 * Shows the referral summary screen: it builds a list of rows from the patient info held on the
 * application object, opens an edit screen when a row is tapped, and on the next button submits
 * the referral through the view model. The navigation argument initializeFrom decides which rows
 * are shown, the button label, which save call runs and which completion mode comes next. The host
 * activity, if it implements OnLoadingListener, shows the progress indicator and tells the
 * fragment whether a request is running, so clicks can be ignored meanwhile. onViewCreated sets up
 * the views, then fills the list, then wires the buttons.
 */
package com.synelio.selfschedule.ui.referral.views

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.synelio.selfschedule.R
import com.synelio.selfschedule.contracts.OnLoadingListener
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.tools.serverDateFormat
import com.synelio.selfschedule.ui.SelfScheduleApp
import com.synelio.selfschedule.ui.common.GlobalAppHandler
import com.synelio.selfschedule.ui.common.ViewModelFactory
import com.synelio.selfschedule.ui.referral.adapters.SummaryItemAdapter
import com.synelio.selfschedule.ui.referral.models.SummaryItem
import com.synelio.selfschedule.ui.referral.viewmodels.SummaryViewModel
import kotlinx.android.synthetic.main.fragment_summary.view.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

class SummaryFragment : Fragment() {

    /**
     * initializeFrom is read by loadContent, navigateToNextScreen and saveReferralToServer, so all
     * three always follow the same flow.
     */
    private val args: SummaryFragmentArgs by navArgs()
    /**
     * patientInfo on this object is the shared state: every list builder and save call reads it,
     * and the cancel button clears it.
     */
    private val thisApp by lazy { GlobalAppHandler.getApplication(activity) }
    /**
     * Created on first use, which is the first save call; the database is passed as null when
     * there is no context.
     */
    private val viewModel: SummaryViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(context?.let { DataBase.getInstance(it) })
        )[SummaryViewModel::class.java]
    }

    /**
     * Row taps are dropped while the host reports a request in progress, so no edit screen opens
     * during a save.
     */
    private val adapter = SummaryItemAdapter { item -> if (loadingListener?.isLoading == true) return@SummaryItemAdapter else onSummaryItemClick(item) }

    /**
     * Names the screen that led here; each value selects one branch in loadContent,
     * navigateToNextScreen and saveReferralToServer.
     */
    enum class InitializeFrom {
        TIME_SLOTS,
        ADDITION_INFO
    }

    /**
     * Stays null when the host does not implement the interface; the isLoading == true checks then
     * treat the screen as never loading.
     */
    private var loadingListener: OnLoadingListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnLoadingListener)
            loadingListener = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_summary, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from an edit screen opened from a row.
        hideKeyboard()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        loadContent()
        setControls()
    }

    private fun displayProgressIndicator() {
        // This ViewPager is never added to the layout; it only feeds the dots indicator, and page
        // index 6 (zero-based) is set before attaching so that position is highlighted.
        ViewPager(requireContext()).apply {
            adapter = ProgressPagerAdapter()
            currentItem = 6
            requireView().dotsIndicator.setViewPager(this)
        }
    }

    private fun displaySummaryForAdditionalInfo() { //loadContent for ADDITION_INFO

        // Build Summary dataset
        thisApp.patientInfo?.let { patientInfo ->
            val summaryElements = ArrayList<SummaryItem>().apply {
                // Base rows come first, then each optional field that is non-null; for example dob
                // and meds set with ssn null gives five rows: name, phone, address, date of birth,
                // medications.
                addAll(getBasePatientInfo())
                patientInfo.dob?.let {
                    add(SummaryItem(getString(R.string.label_date_of_birth),
                        it,
                        SummaryItem.Type.DATE_OF_BIRTH)
                    )
                }
                patientInfo.ssn?.let {
                    add(SummaryItem(getString(R.string.summay_have_exactcare_call_last_4_ssn),
                        it,
                        SummaryItem.Type.LAST_OF_SSN)
                    )
                }
                patientInfo.meds?.let {
                    add(SummaryItem(getString(R.string.label_how_many_medications),
                        it,
                        SummaryItem.Type.MEDICATIONS)
                    )
                }
            }
            // Nothing is set when patientInfo is null, so the list keeps whatever it held before.
            adapter.setCurrentList(summaryElements)
        }
    }

    private fun displaySummaryForTimeSlots() { //loadContent for TIME_SLOTS

        // Build Summary dataset
        thisApp.patientInfo?.let {patientInfo ->
            val summaryElements = ArrayList<SummaryItem>().apply {
                // Same base rows, followed by the assessment date and time when each is non-null.
                addAll(getBasePatientInfo())
                patientInfo.dateOfAssessment?.let {
                    add(SummaryItem(getString(R.string.label_date_of_assessment),
                        it,
                        SummaryItem.Type.ASSESSMENT_DATE)
                    )
                }
                patientInfo.timeOfAssessment?.let {
                    add(SummaryItem(getString(R.string.label_time_of_assessment),
                        it,
                        SummaryItem.Type.ASSESSMENT_TIME)
                    )
                }
            }
            adapter.setCurrentList(summaryElements)
        }
    }

    /**
     * Requires formattedPhone and address to be non-null, since the !! operators throw otherwise;
     * the name row joins first and last name with one space.
     */
    private fun getBasePatientInfo() : List<SummaryItem> {
        thisApp.patientInfo?.let {patientInfo ->
            return  listOf(
                SummaryItem(getString(R.string.label_patient_name),
                    patientInfo.firstName + " " + patientInfo.lastName,
                    SummaryItem.Type.NAME),

                SummaryItem(getString(R.string.label_phone),
                    patientInfo.formattedPhone!!,
                SummaryItem.Type.PHONE),

                SummaryItem(getString(R.string.label_address),
                    patientInfo.address!!,
                SummaryItem.Type.ADDRESS)
            )
        }
        // Only reached when patientInfo is null; both callers check that first, so for them this
        // branch does not run.
        return emptyList()
    }

    /**
     * Uses the fragment view's window token; with no view the token passed is null.
     */
    private fun hideKeyboard() {
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.hideSoftInputFromWindow(view?.windowToken, 0)
    }


    private fun initViews() {
        displayProgressIndicator()
        // The adapter is attached here, before loadContent fills it.
        requireView().rvSummary.layoutManager = LinearLayoutManager(context)
        requireView().rvSummary.adapter = adapter
    }

    private fun loadContent() {
        // The when covers both enum values, so the button text is always set before the list is
        // built.
        when(args.initializeFrom) {
            InitializeFrom.TIME_SLOTS -> {
                requireView().btNext.text = getString(R.string.label_assessment_scheduled)
                displaySummaryForTimeSlots()
            }
            InitializeFrom.ADDITION_INFO -> {
                requireView().btNext.text = getString(R.string.label_submit_referral)
                displaySummaryForAdditionalInfo()
            }
        }
    }

    private fun navigateToNextScreen() {
        // TIME_SLOTS opens the completion screen in MORE_INFO mode, ADDITION_INFO in CONFIRMATION
        // mode; both use the same navigation action.
        val action = when (args.initializeFrom) {
            InitializeFrom.TIME_SLOTS -> {
                SummaryFragmentDirections.actionSummaryFragmentToAssessmentCompletedFragment(AssessmentCompletedFragment.InitializeFor.MORE_INFO)
            }
            InitializeFrom.ADDITION_INFO -> {
                SummaryFragmentDirections.actionSummaryFragmentToAssessmentCompletedFragment(AssessmentCompletedFragment.InitializeFor.CONFIRMATION)
            }
        }
        findNavController().navigate(action)
    }

    /* Summary Item Click Handler */
    private fun onSummaryItemClick(item: SummaryItem) {
        // Every row type opens its edit screen with isEditable set to true; date and time share
        // one screen, and date of birth, SSN and medications share another.
        val action = when(item.type) {
            SummaryItem.Type.NAME -> SummaryFragmentDirections.actionGlobalPatientNameFragment().apply {
                setIsEditable(true)
            }

            SummaryItem.Type.PHONE -> SummaryFragmentDirections.actionGlobalPatientPhoneFragment().apply {
                setIsEditable(true)
            }
            SummaryItem.Type.ASSESSMENT_DATE -> SummaryFragmentDirections.actionGlobalDateAndTimeFragment().apply {
                setIsEditable(true)
            }
            SummaryItem.Type.ASSESSMENT_TIME -> SummaryFragmentDirections.actionGlobalDateAndTimeFragment().apply {
                setIsEditable(true)
            }
            SummaryItem.Type.ADDRESS -> SummaryFragmentDirections.actionGlobalPatientAddressFragment().apply {
                setIsEditable(true)
            }
            SummaryItem.Type.DATE_OF_BIRTH -> SummaryFragmentDirections.actionGlobalHaveECPMoreInfoFragment().apply {
                setIsEditable(true)
            }
            SummaryItem.Type.LAST_OF_SSN -> SummaryFragmentDirections.actionGlobalHaveECPMoreInfoFragment().apply {
                setIsEditable(true)
            }
            SummaryItem.Type.MEDICATIONS -> SummaryFragmentDirections.actionGlobalHaveECPMoreInfoFragment().apply {
                setIsEditable(true)
            }
        }
        findNavController().navigate(action)
    }

    /* Button Submission Handler */
    private fun saveReferralToServer() {
        // TIME_SLOTS sends the chosen start and end times; ADDITION_INFO sends date of birth, SSN,
        // medications and notes instead.
        when(args.initializeFrom) {
            InitializeFrom.TIME_SLOTS -> saveReferralWithTimeSlot()
            InitializeFrom.ADDITION_INFO -> saveReferralWithoutTimeSlot()
        }
    }

    /* CALLS */
    private fun saveReferralWithTimeSlot() {
        // Add Time Slot Based Referral
        thisApp.patientInfo?.let {
            // The indicator is hidden only on Error or Success; any other Resource state leaves it
            // showing, which keeps both click guards active.
            loadingListener?.showLoading()

            // Observed with viewLifecycleOwner, so the observer is dropped when the view is
            // destroyed; each accepted button press makes a new call and a new observer.
            viewModel.savePatientData(
                context,
                it.firstName,
                it.lastName,
                it.rawPhone,
                it.address,
                it.additionalAddressInfo,
                it.zipCode,
                it.street,
                it.city,
                it.state,
                it.stateCode,
                it.timeStart,
                it.timeEnd
            ).observe(viewLifecycleOwner, { resource->
                if (resource is Resource.Error) {
                    loadingListener?.hideLoading()
                    resource.handleError(context)
                } else if (resource is Resource.Success) {
                    loadingListener?.hideLoading()
                    // The returned referral sfid is stored as userSfid before moving on; it
                    // becomes null when the response has no referral.
                    thisApp.patientInfo?.let {info-> info.userSfid = resource.data.referral?.sfid }
                    navigateToNextScreen()
                }
            })
        }
    }

    private fun saveReferralWithoutTimeSlot() {
        // Additional info only
        thisApp.patientInfo?.let {patientInfo->
            loadingListener?.showLoading()
            // Convert date
            var dobTxt = patientInfo.dob ?: ""
            // Date of birth is entered as MM/dd/yyyy and sent in the server format, e.g.
            // 03/07/1950 is parsed to a Date and its millisecond value is formatted with
            // serverDateFormat.
            val pareFormat = SimpleDateFormat("MM/dd/yyyy", Locale.US)
            val apiFormat = serverDateFormat()
            // A null dob was turned into an empty string above and is sent as that; if parsing
            // fails the text is sent unchanged.
            if (dobTxt.isNotEmpty()) {
                    try {
                        val date = pareFormat.parse(dobTxt)
                        // DateFormat.format accepts a Number and treats it as epoch milliseconds,
                        // so the Long from date.time formats like the Date itself.
                        dobTxt = apiFormat.format(date?.time)
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }

            }
            // Unlike the time-slot call, success here stores nothing back on patientInfo before
            // navigating.
            viewModel.savePatientDataForCall(
                context,
                patientInfo.firstName,
                patientInfo.lastName,
                patientInfo.rawPhone,
                patientInfo.address,
                patientInfo.additionalAddressInfo,
                patientInfo.zipCode,
                patientInfo.street,
                patientInfo.city,
                patientInfo.state,
                patientInfo.stateCode,
                dobTxt,
                patientInfo.ssn,
                patientInfo.meds,
                patientInfo.notes
            ).observe(viewLifecycleOwner, { resource->
                if (resource is Resource.Error) {
                    loadingListener?.hideLoading()
                    resource.handleError(context)
                } else if (resource is Resource.Success) {
                    loadingListener?.hideLoading()
                    navigateToNextScreen()
                }
            })
        }
    }

    /* CONTROLS */
    private fun setControls() {
        
        requireView().ivBack.setOnClickListener {
            // Back only pops this screen, so patient data is kept for the previous step.
            findNavController().popBackStack()
        }
        
        requireView().tvCancel.setOnClickListener {
            // Cancel wipes the collected patient data before going home, so a new referral starts
            // empty.
            thisApp.patientInfo?.clearPatientData()
            hideKeyboard()
            findNavController().navigate(R.id.action_global_home)
        }
        
        requireView().btNext.setOnClickListener {
            // Ignores presses while a save is running, which prevents a second request and a
            // second observer.
            if (loadingListener?.isLoading == true) return@setOnClickListener
            saveReferralToServer()
        }
    }
}
