/*
 * Collects and validates the patient's phone number as one step of a referral flow, storing it on
 * the patient info held by the app object. onViewCreated draws the progress dots, prefills the
 * field from the stored raw phone and wires the controls, and onResume focuses the field and shows
 * the keyboard. Next proceeds only when PhoneFormatter accepts the unmasked text, then either pops
 * back or moves on to the address step, depending on args.isEditable. Cancel clears the patient
 * data and returns home.
 */
package com.synelio.selfschedule.ui.referral.views

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.synelio.selfschedule.R
import com.synelio.selfschedule.contracts.OnLandscapeConfiguration
import com.synelio.selfschedule.tools.PhoneFormatter
import com.synelio.selfschedule.tools.initKeyboardListener
import com.synelio.selfschedule.ui.SelfScheduleApp
import com.synelio.selfschedule.ui.common.GlobalAppHandler
import kotlinx.android.synthetic.main.fragment_patient_phone.*

class PatientPhoneFragment : Fragment() {

    private val args: PatientPhoneFragmentArgs by navArgs()

    private val thisApp: SelfScheduleApp by lazy {
        GlobalAppHandler.getApplication(activity)
    }

    // Set only in onAttach when the host implements OnLandscapeConfiguration. When it stays null,
    // the keyboard listener's check `null == false` is false, so the dots are still hidden as in
    // landscape.
    private var landscapeConfiguration: OnLandscapeConfiguration? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_patient_phone, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(context is OnLandscapeConfiguration) {
            landscapeConfiguration = context
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        displayProgressIndicator()
        loadContent()
        setControls()
    }

    override fun onResume() {
        super.onResume()
        etPhoneNumber.requestFocus()
        openKeyboard()
    }

    // A detached pager only drives the dots: seven steps, this one is the second.
    private fun displayProgressIndicator() {
        val pager = ViewPager(context!!)
        pager.adapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return 7
            }
            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return false
            }
        }
        pager.currentItem = 1
        dotsIndicator.setViewPager(pager)
    }

    private fun loadContent() {
        // Prefills from the stored unmasked digits, so coming back to this step shows the earlier
        // entry.
        etPhoneNumber.setText(thisApp.patientInfo?.rawPhone)
    }

    private fun setControls() {
        setKeyboardListener()
        ivBack.setOnClickListener {
            findNavController().popBackStack()
        }

        tvCancel.setOnClickListener {
            thisApp.patientInfo?.clearPatientData()
            hideKeyboard()
            findNavController().navigate(R.id.action_global_home)
        }

        // Validation happens on focus loss. Regaining focus clears any error so no stale message
        // shows while the user types.
        etPhoneNumber.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                tilPhoneNumber.error = null
            }
            else {
                if(PhoneFormatter.numberIsValid(etPhoneNumber.unMaskedText)) {
                    tilPhoneNumber.error = null
                }
                else {
                    tilPhoneNumber.error = getString(R.string.info_invalid_phone)
                }
            }
        }

        // Repeats the focus check because Next can be tapped without the field ever losing focus.
        // An invalid number shows the error and stops here, with nothing saved and no navigation.
        btNext.setOnClickListener {
            if (!PhoneFormatter.numberIsValid(etPhoneNumber.unMaskedText)) {
                tilPhoneNumber.error = getString(R.string.info_invalid_phone)
                return@setOnClickListener
            }
            else {
                tilPhoneNumber.error = null
            }
            savePhoneNumber()
            // When isEditable, the screen edits an existing value, so it returns to the caller
            // instead of continuing forward.
            if (args.isEditable) {
                hideKeyboard()
                findNavController().popBackStack()
            }
            else {
                findNavController().navigate(R.id.action_patientPhoneFragment_to_patientAddressFragment)
            }
        }
    }

    // In landscape the dots are hidden while the keyboard is shown.
    private fun setKeyboardListener() {
        initKeyboardListener(this, rlRoot) { keyboardIsVisible ->
            if(isVisible().not()) {
                return@initKeyboardListener
            }
            if(landscapeConfiguration?.isLandscape == false) {
                return@initKeyboardListener
            }
            if(keyboardIsVisible) {
                dotsIndicator.visibility = View.GONE
            }
            else {
                // The dots come back after a 100 ms delay, and the safe call covers the view being
                // gone by then.
                Handler(Looper.getMainLooper()).postDelayed({ dotsIndicator?.visibility = View.VISIBLE }, 100)
            }
        }
    }

    private fun savePhoneNumber() {
        // Both the unmasked digits and the masked display text are kept. The `!!` throws if
        // patientInfo is null at this point.
        thisApp.patientInfo!!.rawPhone = etPhoneNumber.unMaskedText
        thisApp.patientInfo!!.formattedPhone = etPhoneNumber.text.toString()
    }

    private fun openKeyboard() {
        // Forces the soft keyboard only when the input method manager reports it is not active, so
        // the field focused in onResume is ready for typing.
        val inputMethodManager =
            context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (inputMethodManager != null && !inputMethodManager.isActive) inputMethodManager.toggleSoftInput(
            InputMethodManager.SHOW_FORCED,
            0
        )
    }

    // Uses the fragment view's window token. It is called before leaving via Cancel or the edit
    // path so the keyboard does not stay open.
    private fun hideKeyboard() {
        val inputMethodManager =
            context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputMethodManager?.hideSoftInputFromWindow(view?.windowToken, 0)
    }
}
