/*
 * Lets the user enter a new email address twice, checks it on the device, and asks
 * ChangeEmailViewModel to change it, then offers to resend the verification message. The view
 * model is built lazily with a DataBase taken from the attached context, and its user LiveData
 * fills the current-email field. Loading and keyboard state reach the host activity only if it
 * implements OnLoadingListener or OnKeyboardListener, which onAttach checks. Each change or resend
 * request returns its own LiveData, which moves through Loading, Error and Success states.
 */
package com.synelio.selfschedule.ui.settings.views

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.synelio.selfschedule.R
import com.synelio.selfschedule.contracts.OnKeyboardListener
import com.synelio.selfschedule.contracts.OnLoadingListener
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.tools.initKeyboardListener
import com.synelio.selfschedule.tools.shortToast
import com.synelio.selfschedule.ui.common.AppAlertDialog
import com.synelio.selfschedule.ui.common.ViewModelFactory
import com.synelio.selfschedule.ui.settings.viewmodels.ChangeEmailViewModel
import kotlinx.android.synthetic.main.fragment_change_email.*

class ChangeEmailFragment : Fragment() {

    // Built on first access, which happens in loadContent after onViewCreated, when the fragment
    // is attached and context is available. If context were null, the factory would get a null
    // database.
    private val viewModel by lazy {
        val dataBase = context?.let { DataBase.getInstance(it) }
        ViewModelProvider(this, ViewModelFactory(dataBase)).get(ChangeEmailViewModel::class.java)
    }

    private var loadingListener: OnLoadingListener? = null
    private var keyboardListener: OnKeyboardListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_change_email, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the host does not implement a listener, that field stays null, and every later call
        // through ?. does nothing.
        if (context is OnLoadingListener) {
            loadingListener = context
        }
        if (context is OnKeyboardListener) {
            keyboardListener = context
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadContent()
        setControls()
    }


    override fun onDetach() {
        super.onDetach()
        keyboardListener = null
    }


    private fun loadContent() {
        viewModel.user.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // Show the verified email, or the pending one when none is verified yet
                val toDisplay = if (it.email.isNullOrBlank()) {
                    it.emailPending
                } else {
                    tvVerified.visibility = View.VISIBLE
                    tvVerified.text = getString(R.string.label_verified)
                    it.email
                }
                // The field stays editable only when neither a verified nor a pending address
                // exists. For example, if both are blank, the field is enabled and empty. The
                // verified label is shown only when a verified address is present.
                etCurrentEmail.isEnabled = toDisplay.isNullOrBlank()
                etCurrentEmail.setText(toDisplay)
            }
        })
    }


    private fun setControls() {

        // Keyboard changes are forwarded only while the fragment is visible.
        initKeyboardListener(llContainer) { isShown ->
            if (isVisible) keyboardListener?.keyboardStateChanged(isShown)
        }

        ivBack.setOnClickListener {
            findNavController().popBackStack()
        }


        // The error is cleared when the field gains focus and checked again when it loses focus,
        // so a message appears only after the user leaves the field.
        etNewEmail.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                tilNewEmail.error = null
            } else {
                val email = etNewEmail.text.toString()
                if (!checkEmail(email)) {
                    tilNewEmail.error = getString(R.string.info_invalid_email)
                } else {
                    tilNewEmail.error = null
                }
            }
        }


        etRepeatEmail.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                tilRepeatEmail.error = null
            } else {
                if (etNewEmail.text.toString() != etRepeatEmail.text.toString()) {
                    tilRepeatEmail.error = getString(R.string.info_check_email_addresses)
                } else {
                    tilRepeatEmail.error = null
                }
            }
        }


        // Both checks run again here because the user may tap save without ever leaving a field.
        // The first failure returns early, leaving the other field's error as it was.
        btSave.setOnClickListener {
            val email = etNewEmail.text.toString()
            if (!checkEmail(email)) {
                tilNewEmail.error = getString(R.string.info_invalid_email)
                return@setOnClickListener
            }
            if (etNewEmail.text.toString() != etRepeatEmail.text.toString()) {
                tilRepeatEmail.error = getString(R.string.info_check_email_addresses)
                return@setOnClickListener
            }
            tilNewEmail.error = null
            tilRepeatEmail.error = null
            updateEmail(etNewEmail.text.toString())
        }

    }


    private fun updateEmail(email: String) {
        // The fragment itself is the lifecycle owner, not viewLifecycleOwner, so this observer
        // lasts until the fragment is destroyed rather than its view. Each save adds an observer
        // to a new LiveData.
        viewModel.changeEmail(email).observe(this, Observer {
            when (it) {
                is Resource.Loading -> {
                    loadingListener?.showLoading()
                }

                is Resource.Error -> {
                    loadingListener?.hideLoading()
                    shortToast(it.error)
                }

                is Resource.Success -> {
                    loadingListener?.hideLoading()
                    // A Success whose payload reports success = false is treated as a failure and
                    // shows a generic toast.
                    if (it.data.success) {
                        updateSuccessful(email)
                    } else {
                        shortToast(getString(R.string.info_something_went_wrong))
                    }
                }

            }
        })
    }


    // Both the inline resend link and the dialog's positive button resend to the same address that
    // was just submitted.
    private fun updateSuccessful(email: String) {
        tvNewEmail.text = email
        tvResendEmail.setOnClickListener {
            resendEmail(email)
        }
        llResendEmail.visibility = View.VISIBLE
        context?.let {
            AppAlertDialog(it)
                .withTitle(getString(R.string.label_check_your_email))
                .withMessage(getString(R.string.placeholder_sent_verification_email, email))
                .withPositiveBtn(getString(R.string.label_resend_email)) { _, _ ->
                    resendEmail(email)
                }
                .withNegativeBtn(getString(R.string.label_close), null)
                .show()
        }
    }


    private fun resendEmail(email: String) {
        viewModel.resendEmail(email).observe(this, Observer {
            when (it) {
                is Resource.Loading -> {
                    loadingListener?.showLoading()
                }

                is Resource.Error -> {
                    loadingListener?.hideLoading()
                    shortToast(it.error)
                }

                is Resource.Success -> {
                    loadingListener?.hideLoading()
                    if (it.data.success) {
                        resendSuccessful(email)
                    } else {
                        shortToast(getString(R.string.info_something_went_wrong))
                    }
                }
            }
        })
    }

    private fun resendSuccessful(email: String) {
        // After a successful resend, the link's listener is replaced, so later taps only show a
        // toast and do not send again.
        tvResendEmail.setOnClickListener {
            shortToast(getString(R.string.info_resend_successful))
        }

        context?.let {
            AppAlertDialog(it)
                .withTitle(getString(R.string.label_check_your_email))
                .withMessage(getString(R.string.placeholder_sent_verification_email, email))
                .withPositiveBtn(getString(R.string.label_close), null)
                .show()
        }
    }


    private fun checkEmail(email: String): Boolean {
        if (email.isBlank()) return false
        val regex = "^(([^<>()\\[\\]\\\\.,;:\\s@\"]+(\\.[^<>()\\[\\]\\\\.,;:\\s@\"]+)*)|(\".+\"))@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))\$"
        return Regex(regex).matches(email)
    }

}
