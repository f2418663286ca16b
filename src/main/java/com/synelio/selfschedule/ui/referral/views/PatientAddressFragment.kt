/*
 * Collects the patient's home address for the referral flow and uses it to choose the next screen.
 * As the user types, a delayed search asks the view model for Places autocomplete suggestions and
 * refills the dropdown adapter. On Next, the typed text must match one of those suggestions. Its
 * place details are then fetched and split into fields on the app-wide patientInfo. Time slots are
 * loaded for that address, and the type of the response decides where to navigate. placesClient
 * and token come from setupGooglePlaces, so it must run before any search or details lookup.
 */
package com.synelio.selfschedule.ui.referral.views

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import com.synelio.selfschedule.R
import com.synelio.selfschedule.contracts.OnLandscapeConfiguration
import com.synelio.selfschedule.contracts.OnLoadingListener
import com.synelio.selfschedule.data.models.local.Address
import com.synelio.selfschedule.data.models.local.Alert
import com.synelio.selfschedule.data.models.remote.ResponseTimeSlots
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.tools.afterTextChanged
import com.synelio.selfschedule.tools.initKeyboardListener
import com.synelio.selfschedule.tools.shortToast
import com.synelio.selfschedule.ui.SelfScheduleApp
import com.synelio.selfschedule.ui.common.AppAlertDialog
import com.synelio.selfschedule.ui.common.GlobalAppHandler
import com.synelio.selfschedule.ui.common.ViewModelFactory
import com.synelio.selfschedule.ui.referral.adapters.AddressAdapter
import com.synelio.selfschedule.ui.referral.viewmodels.PatientAddressViewModel
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AddressComponents
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator

class PatientAddressFragment : Fragment() {

    /**
     * Assigned only in setupGooglePlaces; findSuggestions and loadAddressDetails read it.
     */
    private lateinit var placesClient: PlacesClient
    private var loadingListener: OnLoadingListener? = null
    private var landscapeConfiguration: OnLandscapeConfiguration? = null
    /**
     * One session token is created at setup and shared by every suggestion query; while it is
     * null, findSuggestions does nothing.
     */
    private var token: AutocompleteSessionToken? = null

    /**
     * Built on first use; the factory receives the database, or null when there is no context at
     * that moment.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelFactory(getContext()?.let { DataBase.getInstance(it) })
        )[PatientAddressViewModel::class.java]
    }
    /**
     * Main-thread handler that delays the suggestion search; each keystroke and onDestroyView
     * clear whatever it has pending.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Starts empty and is refilled with each successful suggestion query. It also decides which
     * typed addresses the Next button accepts. It is null if first read without a context.
     */
    private val adapter: AddressAdapter? by lazy {
        getContext()?.let { AddressAdapter(it, arrayListOf()) }
    }
    private val thisApp : SelfScheduleApp by lazy { GlobalAppHandler.getApplication(activity) }
    /**
     * Holds the step position that the dots indicator displays; null when there is no context.
     */
    private val pager : ViewPager? by lazy {
        context?.let {
            ViewPager(it)
        }
    }

    /**
     * The host may supply a loading overlay and an orientation check; if it implements neither,
     * the calls made through them are skipped.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is OnLoadingListener) {
            loadingListener = context
        }
        if (context is OnLandscapeConfiguration) {
            landscapeConfiguration = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_patient_address, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupGooglePlaces runs before setControls and loadContent so the client and token exist
        // before any listener can start a search.
        displayProgressIndicator()
        setupGooglePlaces()
        setControls()
        loadContent()
    }

    // A search still waiting for its delay has no view to show its suggestions in
    override fun onDestroyView() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    /**
     * Sends the saved address and zip code, and keeps Next disabled while the request is loading
     * so it cannot be sent twice. On success the slots are stored on patientInfo before
     * navigating. patientInfo must be non-null here.
     */
    private fun checkCLs() {
        viewModel.loadTimeSlots(
            thisApp.patientInfo!!.address, thisApp.patientInfo!!.zipCode
        ).observe(viewLifecycleOwner) { response ->
            when (response) {
                is Resource.Loading -> {
                    requireView().findViewById<Button>(R.id.btNext).isEnabled = false
                    loadingListener?.showLoading()
                }

                is Resource.Error -> {
                    requireView().findViewById<Button>(R.id.btNext).isEnabled = true
                    loadingListener?.hideLoading()
                    context?.let { response.handleError(it) }
                }

                is Resource.Success -> {
                    requireView().findViewById<Button>(R.id.btNext).isEnabled = true
                    loadingListener?.hideLoading()
                    thisApp.patientInfo?.timeSlots = response.data
                    navigateToNextScreen(response.data)
                }
            }
        }
    }

    /**
     * With no alert, it navigates straight to the decision screen as PHONE. With an alert, it
     * navigates only when Continue is tapped, so dismissing the dialog leaves the user on this
     * screen.
     */
    private fun displayNoCLsAvailable(alert: Alert?) {
        if (alert == null) {
            val destination =
                PatientAddressFragmentDirections.actionPatientAddressFragmentToPatientDecisionFragment()
            destination.setSlotType(ResponseTimeSlots.Type.PHONE)
            findNavController().navigate(destination)
            return
        }
        context?.let { context ->
            AppAlertDialog(context).apply {
                alert.title?.let { withTitle(it) }
                alert.message?.let { withMessage(it) }
                withPositiveBtn(getString(R.string.label_continue)) { _, _ ->
                    val destination =
                        PatientAddressFragmentDirections.actionPatientAddressFragmentToPatientDecisionFragment()
                    destination.setSlotType(ResponseTimeSlots.Type.PHONE)
                    findNavController().navigate(destination)
                }
            }.show()
        }
    }

    /**
     * Without a pager the dots are hidden. Otherwise the indicator shows index 2 for this step,
     * and the Next button later moves it to 3.
     */
    private fun displayProgressIndicator() {
        if (pager == null) {
            requireView().findViewById<DotsIndicator>(R.id.dotsIndicator).visibility = View.GONE
            return
        }
        val adapter = ProgressPagerAdapter()
        pager?.apply {
            this.setAdapter(adapter)
            currentItem = 2
        }
        requireView().findViewById<DotsIndicator>(R.id.dotsIndicator).setViewPager(pager!!)
    }

    /**
     * Called from the delayed search with the text as it stood when the search was scheduled.
     * getPrimaryText and getSecondaryText apply the bold span to the parts that match the query.
     */
    private fun findSuggestions(address: String) {
        val client = placesClient
        token?.let {
            viewModel.findSuggestion(client, it, address)
                .observe(viewLifecycleOwner) { response ->
                    when (response) {
                        is Resource.Loading -> loadingListener?.showLoading()
                        is Resource.Error -> loadingListener?.hideLoading()
                        is Resource.Success -> {
                            // Clearing first means suggestions for older input no longer count as
                            // valid addresses when Next checks the adapter.
                            adapter?.clear()
                            val style = StyleSpan(Typeface.BOLD)
                            response.data.autocompletePredictions.forEach { prediction ->
                                adapter?.add(
                                    Address(
                                        id = prediction.placeId,
                                        primary = prediction.getPrimaryText(style),
                                        secondary = prediction.getSecondaryText(style)
                                    )
                                )
                                adapter?.notifyDataSetChanged()
                            }
                            loadingListener?.hideLoading()
                        }
                    }
                }
        }
    }

    /**
     * Uses the fragment view's window token; it does nothing if the context or service is
     * unavailable.
     */
    private fun hideKeyboard() {
        val imm =
            context?.getSystemService(Context.INPUT_METHOD_SERVICE)
                    as InputMethodManager?
        imm?.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    /**
     * Looks up the adapter item whose text equals the field and uses its place id. If there is no
     * match, nothing is requested and no loading is shown. On success the fields are filled before
     * checkCLs, because checkCLs sends the zipCode taken from these details.
     */
    private fun loadAddressDetails(current: String) {
        adapter?.getItemByAddress(current)?.id?.let {
            viewModel.getAddressComponents(placesClient, it)
                .observe(viewLifecycleOwner) { response ->
                    when (response) {
                        is Resource.Loading -> loadingListener?.showLoading()
                        is Resource.Error -> loadingListener?.hideLoading()
                        is Resource.Success -> {
                            loadingListener?.hideLoading()
                            loadAddressToPatientInfo(response.data)
                            checkCLs()
                        }
                    }
                }
        }
    }

    /**
     * Blanking every field first keeps values from an earlier place when the new place lacks that
     * component.
     */
    private fun loadAddressToPatientInfo(details: AddressComponents) {
        thisApp.patientInfo!!.city = ""
        thisApp.patientInfo!!.country = ""
        thisApp.patientInfo!!.state = ""
        thisApp.patientInfo!!.stateCode = ""
        thisApp.patientInfo!!.zipCode = ""
        thisApp.patientInfo!!.street = ""

        // The when takes the first branch that matches, so a component tagged both locality and
        // postal_code only sets city. The street is built from street_number and route in the
        // order they arrive, joined by a space. Example: "12" then "Main St" gives "12 Main St";
        // the reverse order gives "Main St 12".
        details.asList().forEach {
            when {
                it.types.contains("locality") -> thisApp.patientInfo!!.city = it.name
                it.types.contains("country") -> thisApp.patientInfo!!.country = it.name
                it.types.contains("administrative_area_level_1") -> {
                    thisApp.patientInfo!!.state = it.name
                    // shortName holds the abbreviated form of the state, stored separately from
                    // the full name.
                    thisApp.patientInfo!!.stateCode = it.shortName
                }

                it.types.contains("postal_code") -> thisApp.patientInfo!!.zipCode = it.name
                else -> {
                    if (it.types.contains("street_number")) {
                        if (thisApp.patientInfo!!.street.isNullOrBlank()) {
                            thisApp.patientInfo!!.street = it.name
                        } else {
                            thisApp.patientInfo!!.street += " ${it.name}"
                        }
                    }

                    if (it.types.contains("route")) {
                        if (thisApp.patientInfo!!.street.isNullOrBlank()) {
                            thisApp.patientInfo!!.street = it.name
                        } else {
                            thisApp.patientInfo!!.street += " ${it.name}"
                        }
                    }
                }
            }
        }
    }

    /**
     * Restores any saved address into the field with the cursor at its end (0 when none), then
     * attaches the suggestion adapter as the dropdown source.
     */
    private fun loadContent() {
        requireView().findViewById<AutoCompleteTextView>(R.id.actAddress).requestFocus()
        requireView().findViewById<AutoCompleteTextView>(R.id.actAddress).setText(thisApp.patientInfo?.address)
        requireView().findViewById<AutoCompleteTextView>(R.id.actAddress)
            .setSelection(thisApp.patientInfo?.address?.length ?: 0)

        requireView().findViewById<AutoCompleteTextView>(R.id.actAddress).setAdapter(adapter)
    }

    /**
     * IN_HOME navigates directly, PHONE goes through the alert check, and any other type shows a
     * toast and stays here.
     */
    private fun navigateToNextScreen(response: ResponseTimeSlots) {
        when (response.getType()) {
            ResponseTimeSlots.Type.IN_HOME -> {
                val destination = PatientAddressFragmentDirections
                    .actionPatientAddressFragmentToPatientDecisionFragment()
                destination.setSlotType(ResponseTimeSlots.Type.IN_HOME)
                findNavController().navigate(destination)
            }

            ResponseTimeSlots.Type.PHONE -> displayNoCLsAvailable(response.alertIfPhone)
            else -> {
                shortToast(getString(R.string.info_something_went_wrong))
            }
        }
    }

    private fun setControls() {
        setKeyboardListener()

        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            findNavController().popBackStack()
        }
        // Cancel clears the collected patient data, closes the keyboard and returns to home.
        requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            thisApp.patientInfo?.clearPatientData()
            hideKeyboard()
            findNavController().navigate(R.id.action_global_home)
        }
        // Each change cancels the pending search. Input under 3 characters searches nothing;
        // otherwise the search runs 500 ms after the last change. Example: typing "12 M" quickly
        // triggers a single search for "12 M".
        requireView().findViewById<AutoCompleteTextView>(R.id.actAddress).afterTextChanged { input ->
            handler.removeCallbacksAndMessages(null)
            if (input.length < 3) return@afterTextChanged
            handler.postDelayed({
                findSuggestions(input)
            }, 500)
        }
        requireView().findViewById<AutoCompleteTextView>(R.id.actAddress)
            .setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    // Focusing the field again removes the invalid-address error.
                    requireView().findViewById<TextInputLayout>(R.id.tilAddress).error = null
                }
            }
        requireView().findViewById<Button>(R.id.btNext).setOnClickListener {
            // Additional info is saved before validation, so it is kept even when the address is
            // rejected.
            thisApp.patientInfo?.additionalAddressInfo =
                requireView().findViewById<TextInputEditText>(R.id.etAdditionalInfo).text.toString()

            val current = requireView().findViewById<AutoCompleteTextView>(R.id.actAddress)
                .text.toString()
            // Only an explicit false rejects the input; if the adapter is null the comparison is
            // false and the address passes.
            if (adapter?.contains(current) == false) {
                requireView().findViewById<TextInputLayout>(R.id.tilAddress).error =
                    getString(R.string.info_invalid_address)
                return@setOnClickListener
            }

            // The dots advance to step 3 before the details and slots load, and the indicator is
            // bound again to show it.
            pager?.currentItem = 3
            pager?.let { requireView().findViewById<DotsIndicator>(R.id.dotsIndicator).setViewPager(it) }

            requireView().findViewById<TextInputLayout>(R.id.tilAddress).error = null
            // Saved before loadAddressDetails because checkCLs later reads patientInfo.address.
            thisApp.patientInfo!!.address = current
            loadAddressDetails(current)
        }
    }

    /**
     * Only reacts while the fragment is visible and not when isLandscape is false; with no
     * orientation provider it still reacts. Opening the keyboard hides the dots. Closing it shows
     * them again after 100 ms on a separate handler, which onDestroyView does not cancel, so the
     * view?. guard covers a destroyed view.
     */
    private fun setKeyboardListener() {
        initKeyboardListener(
            view = requireView().findViewById<ScrollView>(R.id.scroll)
        ) { isOpen ->
            if (!isVisible) return@initKeyboardListener
            if (landscapeConfiguration?.isLandscape() == false) return@initKeyboardListener
            if (isOpen) {
                requireView().findViewById<DotsIndicator>(R.id.dotsIndicator).visibility = View.GONE
            } else {
                android.os.Handler(Looper.getMainLooper()).postDelayed(
                    {
                        view?.findViewById<DotsIndicator>(R.id.dotsIndicator)
                            ?.visibility = View.VISIBLE
                    }, 100
                )
            }
        }
    }

    /**
     * Runs each time the view is created, starting Places with the key from resources and creating
     * a new client and session token; without a context neither is set.
     */
    private fun setupGooglePlaces() {
        context?.let {
            Places.initialize(it, getString(R.string.google_api_key))
            placesClient = Places.createClient(it)
            token = AutocompleteSessionToken.newInstance()
        }
    }
}
