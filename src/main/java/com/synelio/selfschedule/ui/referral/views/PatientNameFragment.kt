/*
 * Collects a patient's first and last name as one step of a referral flow, with the values kept on
 * the shared application object rather than in this screen. When the view is created, a seven-dot
 * step indicator is drawn, any saved names are copied into the fields, and the listeners are
 * attached. Each field is checked on focus loss and again on save. The Next button starts by only
 * moving focus. Once the last-name field is reached, it is rebound to validate and save. It then
 * either pops back when editing or moves on to the phone step. Back and Cancel clear the shared
 * patient data.
 */
package com.synelio.selfschedule.ui.referral.views

import android.content.Context
import android.content.Context.INPUT_METHOD_SERVICE
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo.IME_ACTION_NEXT
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.synelio.selfschedule.R
import com.synelio.selfschedule.contracts.OnLandscapeConfiguration
import com.synelio.selfschedule.data.models.local.PatientInfo
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.tools.initKeyboardListener
import com.synelio.selfschedule.ui.common.GlobalAppHandler
import com.synelio.selfschedule.ui.common.ViewModelFactory
import com.synelio.selfschedule.ui.referral.viewmodels.PatientNameViewModel
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator

class PatientNameFragment : Fragment() {

    /**
     * The shared app object holds patientInfo across flow steps: loadContent reads it,
     * savePatientName writes it, and Back and Cancel clear it.
     */
    private val thisApp by lazy {
        GlobalAppHandler.getApplication(activity)
    }

    /**
     * Built lazily, so the view model is created only on first use, which is the non-editable save
     * path; if the fragment has no context, the factory gets a null database.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelFactory(context?.let { DataBase.getInstance(it) })
        ).get(PatientNameViewModel::class.java)
    }

    /**
     * args.isEditable decides whether a successful save pops back or navigates forward.
     */
    private val args by navArgs<PatientNameFragmentArgs>()

    /**
     * Set only when the host context implements the interface; while null, the keyboard listener
     * acts in every orientation.
     */
    private var landscapeConfiguration: OnLandscapeConfiguration? = null


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnLandscapeConfiguration) {
            landscapeConfiguration = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_patient_name, container, false)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so returning to this screen always puts focus on the first name
        // and forces the keyboard up.
        requireView().findViewById<TextInputEditText>(R.id.etFirstName).requestFocus()
        openKeyboard()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All three steps call requireView, so they must run here and not in onCreateView.
        displayProgressIndicator()
        loadContent()
        setControls()
    }

    private fun loadContent() {
        with(requireView()){
            // A null patientInfo passes null to setText, leaving both fields empty.
            findViewById<TextInputEditText>(R.id.etFirstName).setText(thisApp.patientInfo?.firstName)
            findViewById<TextInputEditText>(R.id.etLastName).setText(thisApp.patientInfo?.lastName)
        }
    }

    // An empty pager only drives the step dots; the first of seven steps is shown.
    private fun displayProgressIndicator() {
        ViewPager(requireContext()).apply {
            adapter =
                object : PagerAdapter() {
                    override fun getCount(): Int = 7

                    override fun isViewFromObject(view: View, `object`: Any): Boolean = false
                }
            currentItem = 0
        }.let { requireView().findViewById<DotsIndicator>(R.id.dotsIndicator).setViewPager(it) }
    }

    private fun setKeyboardListener() {
        val scrollView = requireView().findViewById<ScrollView?>(R.id.scrollView)
        if(scrollView != null) {
            // When the keyboard opens, the step dots are hidden; when it closes, they are shown
            // again. Nothing happens if the layout has no scrollView.
            initKeyboardListener(owner = this, view = scrollView) { isKeyboardOpen ->
                if(!this@PatientNameFragment.isVisible) return@initKeyboardListener
                landscapeConfiguration?.let {
                    // A host that reports portrait skips the toggle, so the dots are hidden only
                    // in landscape or when no host interface exists.
                    if (it.isLandscape().not()) return@initKeyboardListener
                }
                if (isKeyboardOpen) {
                    requireView().findViewById<DotsIndicator>(R.id.dotsIndicator).visibility =
                        View.GONE
                } else {
                    // The dots return after a 100 ms delay. view? is used because the fragment's
                    // view may be gone when the delayed task runs.
                    Handler(Looper.getMainLooper()).postDelayed({
                        view?.findViewById<DotsIndicator>(R.id.dotsIndicator)?.visibility =
                            View.VISIBLE
                    }, 100)
                }
            }
        }
    }

    private fun setControls() {
        setKeyboardListener()

        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            // Back clears the stored names before popping, so an abandoned entry does not prefill
            // the form next time.
            thisApp.patientInfo?.clearPatientData()
            hideKeyboard()
            findNavController().popBackStack()
        }

        requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            thisApp.patientInfo?.clearPatientData()
            hideKeyboard()
            findNavController().popBackStack()
        }

        // Gaining focus clears the error. Losing focus with empty or whitespace-only text shows
        // the "should not be blank" error naming the first-name label.
        requireView().findViewById<TextInputEditText>(R.id.etFirstName).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                requireView().findViewById<TextInputLayout>(R.id.tilFirstName).error = null
            } else {
                if (requireView().findViewById<AppCompatEditText>(R.id.etFirstName).text.isNullOrBlank()) {
                    requireView().findViewById<TextInputLayout>(R.id.tilFirstName).error =
                        getString(
                            R.string.placeholder_value_should_not_be_black,
                            getString(R.string.label_first_name)
                        )
                } else {
                    requireView().findViewById<TextInputLayout>(R.id.tilFirstName).error = null
                }
            }
        }

        // The IME Next action moves focus to the last name and arms the save behaviour. Returning
        // true consumes the action; any other action falls through to default handling.
        requireView().findViewById<TextInputEditText>(R.id.etFirstName).setOnEditorActionListener { _, actionId, _ ->
            if(actionId == IME_ACTION_NEXT) {
                requireView().findViewById<TextInputEditText>(R.id.etLastName).requestFocus()
                setSaveControl()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        requireView().findViewById<TextInputEditText>(R.id.etLastName).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                requireView().findViewById<TextInputLayout>(R.id.tilLastName).error = null
                // Arming happens here too, so tapping straight into the last-name field also turns
                // Next into a save button.
                setSaveControl()
            } else {
                if (requireView().findViewById<AppCompatEditText>(R.id.etLastName).text.isNullOrBlank()) {
                    requireView().findViewById<TextInputLayout>(R.id.tilLastName).error =
                        getString(
                            R.string.placeholder_value_should_not_be_black,
                            getString(R.string.label_last_name)
                        )
                } else {
                    requireView().findViewById<TextInputLayout>(R.id.tilLastName).error = null
                }
            }
        }

        // First press only moves to the last name; from then on the button saves.
        requireView().findViewById<Button>(R.id.btNext).setOnClickListener {
            requireView().findViewById<TextInputEditText>(R.id.etLastName).requestFocus()
            setSaveControl()
        }
    }

    /**
     * Replaces the Next listener, so repeated calls just set the same handler again. First name is
     * checked before last name. With both blank, only the first-name error is set and the click
     * stops there.
     */
    private fun setSaveControl(){
        requireView().findViewById<Button>(R.id.btNext).setOnClickListener {
            if (requireView().findViewById<AppCompatEditText>(R.id.etFirstName).text.isNullOrBlank()) {
                requireView().findViewById<TextInputLayout>(R.id.tilFirstName).error = getString(
                    R.string.placeholder_value_should_not_be_black,
                    getString(R.string.label_first_name)
                )
                return@setOnClickListener
            }

            if (requireView().findViewById<AppCompatEditText>(R.id.etLastName).text.isNullOrBlank()) {
                requireView().findViewById<TextInputLayout>(R.id.tilLastName).error = getString(
                    R.string.placeholder_value_should_not_be_black,
                    getString(R.string.label_last_name)
                )
                return@setOnClickListener
            }

            // Both errors are cleared only after both fields pass.
            requireView().findViewById<TextInputLayout>(R.id.tilFirstName).error = null
            requireView().findViewById<TextInputLayout>(R.id.tilLastName).error = null

            // The names are stored before any navigation, so the next step or the screen returned
            // to sees them.
            savePatientName()

            // In edit mode, the screen returns to where it came from. Otherwise the flow advances
            // to the phone step, and the start of the referral is reported through the view model.
            if (args.isEditable) {
                hideKeyboard()
                findNavController().popBackStack()
            } else {
                findNavController().navigate(R.id.action_patientNameFragment_to_patientPhoneFragment)
                viewModel.trackStartReferral(context)
            }
        }
    }

    private fun savePatientName() {
        // A PatientInfo is created when none exists. Text is stored as typed, so " Ann " keeps its
        // spaces; only all-blank input is rejected.
        if (thisApp.patientInfo == null) thisApp.patientInfo = PatientInfo()
        thisApp.patientInfo!!.firstName =
            requireView().findViewById<TextInputEditText>(R.id.etFirstName).text.toString()
        thisApp.patientInfo!!.lastName =
            requireView().findViewById<AppCompatEditText>(R.id.etLastName).text.toString()
    }

    private fun openKeyboard() {
        // Nothing happens when the fragment has no context or the service is not an
        // InputMethodManager.
        with(context?.getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager) {
            this?.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        }
    }

    /**
     * The window token comes from the current view; with no context, the call is skipped.
     */
    private fun hideKeyboard() {
        (context?.getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
            view?.windowToken,
            0
        )
    }
}
