/*
 * Runs a change-password form with current, new and repeat fields. Each field is checked when it
 * loses focus, and the whole form is checked again on save. It then observes the view model's
 * changePassword result to drive the host's loading indicator, error handling, or a success dialog
 * that returns to the previous screen. The host supplies the loading and keyboard callbacks by
 * implementing the listener interfaces, which onAttach picks up. setControls needs the inflated
 * view, so it runs from onViewCreated.
 */
package com.synelio.selfschedule.ui.settings.views

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.synelio.selfschedule.R
import com.synelio.selfschedule.contracts.OnKeyboardListener
import com.synelio.selfschedule.contracts.OnLoadingListener
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.tools.initKeyboardListener
import com.synelio.selfschedule.tools.isValidPassword
import com.synelio.selfschedule.ui.common.AppAlertDialog
import com.synelio.selfschedule.ui.common.ViewModelFactory
import com.synelio.selfschedule.ui.settings.viewmodels.ChangePasswordViewModel
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class ChangePasswordFragment : Fragment() {

    /**
     * Built lazily, on the first save that passes validation, with the DataBase singleton for the
     * current context; if the fragment has no context then, the factory receives a null db.
     */
    private val viewModel: ChangePasswordViewModel by lazy {
            ViewModelProvider(
                this,
                ViewModelFactory(
                    db = context?.let { DataBase.getInstance(it) }
                )
            )
                .get(
                    ChangePasswordViewModel::class.java
                )
        }
    /**
     * Set only when the host implements OnLoadingListener; otherwise the safe calls below do
     * nothing and no loading indicator is shown.
     */
    private var loadingListener: OnLoadingListener? = null

    private var keyboardListener: OnKeyboardListener? = null

    /**
     * Shows nothing if the fragment is no longer attached; pressing OK leaves this screen by
     * popping the back stack.
     */
    private fun displaySuccessfulMessage() {
        context?.let {
            val dialog = AppAlertDialog(it)

            dialog.withTitle(getString(R.string.label_success))
                .withMessage(getString(R.string.reset_pass_alert_dialog_text))
                .withPositiveBtn(getString(R.string.label_ok)) { _, _ ->
                    findNavController().popBackStack()
                }
                .show()
        }
    }

    /**
     * Reads views through requireView(), so it must run after onCreateView has returned a view.
     */
    private fun setControls() {
        // Forward keyboard open/close changes only while this fragment is shown
        initKeyboardListener(
            requireView().findViewById<LinearLayout>(R.id.llContainer)
        ) { isOpen ->
            if (isVisible) {
                keyboardListener?.keyboardStateChanged(isOpen)
            }
        }

        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            findNavController().popBackStack()
        }
        // Gaining focus clears the error so a stale message doesn't stay up while the user types,
        // and losing focus runs the isValidPassword check.
        requireView().findViewById<TextInputEditText>(R.id.etNewPassword).onFocusChangeListener =
            View.OnFocusChangeListener { _, focus ->
                if (focus) {
                    requireView().findViewById<TextInputLayout>(R.id.tilNewPassword).error = null
                }
                else {
                    val password = requireView().findViewById<TextInputEditText>(R.id.etNewPassword).text.toString()

                    if(!password.isValidPassword()) {
                        requireView().findViewById<TextInputLayout>(R.id.tilNewPassword).error =
                            getString(R.string.placeholder_is_not_valid, getString(R.string.label_this))
                    }
                    else {
                        requireView().findViewById<TextInputLayout>(R.id.tilNewPassword).error = null
                    }
                }
            }
        // The comparison uses the new-password text as it is when this field loses focus, so
        // editing the new password afterwards does not re-check this field until Save.
        requireView().findViewById<TextInputEditText>(R.id.etRepeatPassword).onFocusChangeListener =
            View.OnFocusChangeListener { _, focus ->
                if (focus) {
                    requireView().findViewById<TextInputLayout>(R.id.tilRepeatPassword).error = null
                } else {
                    val password =
                        requireView().findViewById<TextInputEditText>(R.id.etNewPassword).text.toString()

                    if (password != requireView().findViewById<TextInputEditText>(R.id.etRepeatPassword).text.toString()) {
                        requireView().findViewById<TextInputLayout>(R.id.tilRepeatPassword).error =
                            getString(R.string.info_check_password)
                    }
                    else {
                        requireView().findViewById<TextInputLayout>(R.id.tilRepeatPassword).error = null
                    }
                }
            }
        // validateForm stops at the first failing field, so one press marks at most one field with
        // an error.
        requireView().findViewById<Button>(R.id.btSave).setOnClickListener {
            if (validateForm()) {

                // Clears errors left from earlier focus checks, since validation passing means all
                // three fields are now acceptable.
                requireView().findViewById<TextInputLayout>(R.id.tilCurrentPassword).error = null
                requireView().findViewById<TextInputLayout>(R.id.tilNewPassword).error = null
                requireView().findViewById<TextInputLayout>(R.id.tilRepeatPassword).error = null
                updatePassword(
                    requireView().findViewById<TextInputEditText>(R.id.etCurrentPassword).text.toString(),
                    requireView().findViewById<TextInputEditText>(R.id.etNewPassword).text.toString()
                )
            }
        }
    }

    /**
     * Each call gets a fresh LiveData from the view model, and it is observed with the fragment as
     * lifecycle owner; a second save adds a second observer for its own request.
     */
    private fun updatePassword(currentPassword: String, newPassword: String) {

        viewModel.changePassword(currentPassword, newPassword).observe(this) {

            when (it) {

                is Resource.Loading -> loadingListener?.showLoading()

                is Resource.Error -> {
                    loadingListener?.hideLoading()
                    // Hides the indicator first so the error handling is not shown behind a
                    // running loader; the context passed may be null if the fragment has detached.
                    it.handleError(context)
                }

                is Resource.Success -> {

                    loadingListener?.hideLoading()
                    // Empties all three fields and returns focus to the first one before the
                    // success dialog, so popping back or staying both leave no passwords on
                    // screen.
                    requireView().findViewById<TextInputEditText>(R.id.etCurrentPassword).setText("")
                    requireView().findViewById<TextInputEditText>(R.id.etNewPassword).setText("")
                    requireView().findViewById<TextInputEditText>(R.id.etRepeatPassword).setText("")
                    requireView().findViewById<TextInputEditText>(R.id.etCurrentPassword).requestFocus()
                    displaySuccessfulMessage()
                }
            }
        }
    }

    /**
     * The order of checks is current, then new, then repeat; for example, a blank current password
     * with a too-short new one returns false with only the current field marked.
     */
    private fun validateForm(): Boolean {

        when {
            requireView().findViewById<TextInputEditText>(R.id.etCurrentPassword).text.toString()
                .isBlank() -> {
                requireView().findViewById<TextInputLayout>(R.id.tilCurrentPassword).error =
                    getString(R.string.placeholder_is_not_valid, getString(R.string.label_this))
                return false
            }

            !requireView().findViewById<TextInputEditText>(R.id.etNewPassword).text.toString().isValidPassword() -> {
                requireView().findViewById<TextInputLayout>(R.id.tilNewPassword).error =
                    getString(R.string.placeholder_is_not_valid, getString(R.string.label_this))
                return false
            }

            // Compares the exact text with no trimming, so "abc1 " and "abc1" count as different
            // and fail.
            requireView().findViewById<TextInputEditText>(R.id.etRepeatPassword).text.toString() != requireView().findViewById<TextInputEditText>(R.id.etNewPassword).text.toString() -> {
                requireView().findViewById<TextInputLayout>(R.id.tilRepeatPassword).error =
                    getString(R.string.info_check_password)
                return false
            }

            else -> return true
        }
    }

    /**
     * Checks the host context against each interface separately, so a host may provide either
     * callback, both, or none.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnLoadingListener) {
            loadingListener = context
        }
        if (context is OnKeyboardListener) {
            keyboardListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing this reference makes the isVisible-guarded keyboard callback from setControls
        // forward nothing once the fragment has left its host.
        keyboardListener = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_change_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setControls()
    }
}
