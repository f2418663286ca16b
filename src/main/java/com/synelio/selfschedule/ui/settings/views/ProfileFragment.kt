/*
 * Shows the current user's profile in editable fields and saves changes through ProfileViewModel.
 * The host activity is captured as an OnLoadingListener in onAttach, then onViewCreated fills the
 * fields from the view model's user LiveData and wires up the controls. Pressing save compares the
 * fields with the stored user, picks a validation path by the user's isSSO flag, and then calls
 * updateProfile. updateProfile observes the returned Resource stream to show or hide loading, and
 * shows a success dialog whose OK button returns to the previous screen. Field values are always
 * read straight from the view with findViewById, never cached.
 */
package com.synelio.selfschedule.ui.settings.views

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.synelio.selfschedule.R
import com.synelio.selfschedule.contracts.OnLoadingListener
import com.synelio.selfschedule.data.models.local.User
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.tools.PhoneFormatter
import com.synelio.selfschedule.tools.initKeyboardListener
import com.synelio.selfschedule.tools.isValidPhone
import com.synelio.selfschedule.tools.shortToast
import com.synelio.selfschedule.ui.common.AppAlertDialog
import com.synelio.selfschedule.ui.common.ViewModelFactory
import com.synelio.selfschedule.ui.settings.viewmodels.ProfileViewModel
import com.vicmikhailau.maskededittext.MaskedEditText
import androidx.lifecycle.ViewModelProvider

class ProfileFragment : Fragment() {

    /**
     * Built lazily on first access, which happens in loadContent after the view exists. If the
     * fragment has no context at that moment, the factory gets null instead of a database
     * instance.
     */
    private val viewModel by lazy {
        val factory = ViewModelFactory(context?.let {
            DataBase.getInstance(it)
        })

        ViewModelProvider(this, factory).get(ProfileViewModel::class.java)
    }

    /**
     * Stays null when the host activity does not implement OnLoadingListener. Every call on it
     * uses ?., so the loading indicator is simply skipped in that case.
     */
    private var loadingListener: OnLoadingListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadContent()
        setControls()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is OnLoadingListener) {
            loadingListener = context
        }
    }

    private fun loadContent() {
        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed. Each emission
        // rewrites all fields, replacing anything the user has typed.
        viewModel.user.observe(viewLifecycleOwner) { user ->
            displayProfileInfo(user)
        }
    }

    private fun setControls() {
        // Hide the save button while the keyboard is open
        initKeyboardListener(requireView().findViewById<LinearLayout>(R.id.llContainer)) { isOpen ->
                if (isOpen) {
                    requireView().findViewById<Button>(R.id.btSave)?.visibility = View.GONE
                } else {
                    // The delayed callback uses view? rather than requireView because the view may
                    // already be gone after the 100 ms delay, and requireView would throw.
                    Handler(Looper.getMainLooper()).postDelayed({
                        view?.findViewById<Button>(R.id.btSave)?.visibility = View.VISIBLE
                    }, 100)
                }
            }

        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            findNavController().popBackStack()
        }

        requireView().findViewById<MaskedEditText>(R.id.etPhoneNumber)
            .setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    // Checks the unmasked digits when the field loses focus. This only shows a
                    // warning and does not block saving.
                    if (!PhoneFormatter.numberIsValid(requireView().findViewById<MaskedEditText>(R.id.etPhoneNumber).unMaskedText)){
                        shortToast(getString(R.string.info_invalid_phone))
                    }
                }
            }

        requireView().findViewById<Button>(R.id.btSave).setOnClickListener {
            if (isModifiedProfile()) {
                // A null isSSO means the user has not loaded yet, so the else branch shows a
                // generic error.
                when(viewModel.user.value?.isSSO) {
                   true -> updateSSOUser()
                   false -> updateNonSSOUser()
                   else -> shortToast(getString(R.string.info_something_went_wrong))
                }

            } else {
                shortToast(getString(R.string.info_same_profile))
            }
        }
    }

    private fun updateNonSSOUser() {
        // Non-SSO users need a first name, a last name and a valid phone. The checks stop at the
        // first failure, so only one toast is shown.
        if (requireView().findViewById<EditText>(R.id.etFirstname).text.isNullOrBlank()) {
            shortToast(
                getString(R.string.placeholder_value_should_not_be_black, getString(R.string.label_first_name))
            )
            return
        }

        if (requireView().findViewById<EditText>(R.id.etLastName).text.isNullOrBlank()) {
            shortToast(
                getString(R.string.placeholder_value_should_not_be_black, getString(R.string.label_last_name))
            )
            return
        }

        if (!requireView().findViewById<MaskedEditText>(R.id.etPhoneNumber).isValidPhone()) {
            shortToast(getString(R.string.info_invalid_phone))
            return
        }

        updateProfile()
    }

    private fun updateSSOUser() {
        // For SSO users the phone is optional: a blank field passes, while a non-blank one must be
        // valid. Names are not checked on this path.
        if (!requireView().findViewById<MaskedEditText>(R.id.etPhoneNumber).text.isNullOrBlank()) {
            if (!requireView().findViewById<MaskedEditText>(R.id.etPhoneNumber).isValidPhone()) {
                shortToast(getString(R.string.info_invalid_phone))
                return
            }
        }

        updateProfile()
    }

    private fun displayProfileInfo(profile: User?) {
        // A null profile leaves the fields as they are.
        if (profile != null) {
            requireView().findViewById<EditText>(R.id.etFirstname).setText(profile.firstName)
            requireView().findViewById<EditText>(R.id.etLastName).setText(profile.lastName)
            requireView().findViewById<MaskedEditText>(R.id.etPhoneNumber).setText(profile.phone)
            requireView().findViewById<EditText>(R.id.etPhoneExtension).setText(profile.phoneExtension)
            requireView().findViewById<EditText>(R.id.etCompany).setText(profile.company)
            requireView().findViewById<EditText>(R.id.etTitle).setText(profile.title)
        }
    }

    private fun isModifiedProfile(): Boolean {
        // Compares the unmasked phone and the other field texts with the stored user. When the
        // user has not loaded, this returns false, so save reports an unchanged profile.
        return viewModel.user.value?.isModified(
            requireView().findViewById<EditText>(R.id.etFirstname).text.toString(),
            requireView().findViewById<EditText>(R.id.etLastName).text.toString(),
            requireView().findViewById<MaskedEditText>(R.id.etPhoneNumber).unMaskedText,
            requireView().findViewById<EditText>(R.id.etPhoneExtension).text.toString(),
            requireView().findViewById<EditText>(R.id.etCompany).text.toString(),
            requireView().findViewById<EditText>(R.id.etTitle).text.toString()
        ) ?: false
    }

    private fun updateProfile() {
        // Each save creates a new LiveData with its own observer. Loading shows the indicator, and
        // both Success and Error hide it before reporting the outcome.
        viewModel.updateUserProfile(
            requireView().findViewById<EditText>(R.id.etFirstname).text.toString(),
            requireView().findViewById<EditText>(R.id.etLastName).text.toString(),
            requireView().findViewById<MaskedEditText>(R.id.etPhoneNumber).unMaskedText,
            requireView().findViewById<EditText>(R.id.etPhoneExtension).text.toString(),
            requireView().findViewById<EditText>(R.id.etCompany).text.toString(),
            requireView().findViewById<EditText>(R.id.etTitle).text.toString()
        ).observe(viewLifecycleOwner) { resource ->
            when(resource) {
                is Resource.Loading -> loadingListener?.showLoading()
                is Resource.Success -> {
                    loadingListener?.hideLoading()
                    displaySuccessfulMessage()
                }
                is Resource.Error -> {
                    loadingListener?.hideLoading()
                    shortToast(getString(R.string.info_something_went_wrong))
                }
            }
        }
    }

    private fun displaySuccessfulMessage() {
        // Returns without a dialog if the fragment is no longer attached to a context.
        val dialogBuilder = context?.let { AppAlertDialog(it) } ?: return
        dialogBuilder
            .withTitle(getString(R.string.label_success))
            .withMessage(getString(R.string.info_profile_was_updated))
            .withPositiveBtn(getString(R.string.label_ok)) { _, _ ->
                findNavController().popBackStack()
            }
            .show()
    }
}
