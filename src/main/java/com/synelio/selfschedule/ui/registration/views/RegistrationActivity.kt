/*
 * Runs the sign-up screen. It collects an email, a password, a repeated password and a terms
 * checkbox, checks them on the device, then passes the email and password to RegistrationViewModel
 * and reacts to its Resource states. Typing a password drives a floating PasswordValidationPopup
 * placed in flPassPopupContainer. After a 100 ms delay it is pinned below the password field
 * through its topMargin. When the shared errorLayout appears, the popup is pushed down by the
 * layout's height. lastMeasuredErrorLayoutHeight remembers that height so a later focus change can
 * undo it. onCreate must set the content view before initializeViews and setControls, because
 * every helper finds its views by id.
 */
package com.synelio.selfschedule.ui.registration.views

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.DisplayMetrics
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.lifecycle.ViewModelProvider
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.tools.afterTextChanged
import com.synelio.selfschedule.tools.isValidPassword
import com.synelio.selfschedule.ui.common.AppAlertDialog
import com.synelio.selfschedule.ui.common.BaseActivity
import com.synelio.selfschedule.ui.common.PasswordValidationPopup
import com.synelio.selfschedule.ui.common.PdfViewActivity
import com.synelio.selfschedule.ui.common.ViewModelFactory
import com.synelio.selfschedule.ui.login.basic.LoginActivity
import com.synelio.selfschedule.ui.registration.viewmodels.RegistrationViewModel
import com.synelio.selfschedule.R

/**
 * Activity for user registration in the Self Schedule app.
 * Handles user input validation, password rules, and account registration.
 */
class RegistrationActivity : BaseActivity() {

    /**
     * Stays null until the first text change in the password field. Being null or not decides
     * whether that change creates the popup or only refreshes it.
     */
    private var passwordValidationPopup: PasswordValidationPopup? = null
    /**
     * Holds the errorLayout height last added to the popup's topMargin, or 0 when no shift is
     * applied. For example, an error layout of 48 px moves a margin of 300 to 348. The next
     * password focus change subtracts 48 and resets this field, so the shift is never applied
     * twice.
     */
    private var lastMeasuredErrorLayoutHeight = 0

    /**
     * Built lazily on first use, once the application context exists. ViewModelProvider keys the
     * instance to this activity, so it survives configuration changes.
     */
    private val viewModel: RegistrationViewModel by lazy {
        val factory = ViewModelFactory(DataBase.getInstance(applicationContext))
        ViewModelProvider(this, factory)[RegistrationViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)

        initializeViews()
        setControls()
    }

    /**
     *  Hide keyboard helper
     */
    private fun hideKeyboard(elementThatHasFocus: View) {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(elementThatHasFocus.windowToken, 0)
        elementThatHasFocus.clearFocus()
    }

    /**
     * Show keyboard helper
     */
    private fun showKeyboard(elementThatWillFocus: View) {
        elementThatWillFocus.requestFocus()

        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // Toggles the soft keyboard rather than only showing it, so it opens when it is currently
        // hidden.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    /**
     * Open a PDF file bundled in the app's assets.
     * @param idFile The id of the file to open.
     */
    private fun openAssetPdf(idFile: Int) {
        // ID_FILE tells PdfViewActivity which bundled document to display.
        val intent = Intent(this, PdfViewActivity::class.java).apply {
            putExtra(PdfViewActivity.ID_FILE, idFile)
        }
        startActivity(intent)
    }

    /**
     * Register a new account.
     * @param email User's email
     * @param password User's password
     */
    private fun registerAccount(email: String, password: String) {
        // Each call starts a new request and adds a new observer bound to this activity's
        // lifecycle. The register button reaches this only after all local checks pass.
        viewModel.registerAccount(email, password).observe(this) { state ->
            when (state) {
                is Resource.Loading -> showLoading(true)
                is Resource.Error -> {
                    showLoading(false)
                    // The error object shows its own feedback, using the activity as context.
                    state.handleError(this)
                }

                is Resource.Success -> {
                    showLoading(false)
                    // On success only the email verification dialog appears. The activity stays
                    // open.
                    val emailDialog = EmailVerificationDialogHelper(this, email)
                    emailDialog.show()
                }
            }
        }
    }

    /**
     * Set up the terms text and focus the email input field.
     */
    private fun initializeViews() {
        setupTermsAndConditionsText()

        val etEmail = findViewById<EditText>(R.id.etEmail)
        showKeyboard(etEmail)
    }

    /**
     * Initialize UI controls and listeners.
     */
    private fun setControls() {
        findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).setOnClickListener {
            // Uses the content root's window token, so the keyboard closes whichever field holds
            // focus.
            hideKeyboard(findViewById<View>(android.R.id.content))
        }

        setPasswordListeners()
        setRepeatPasswordListener()

        //REGISTER BUTTON
        setRegisterButtonListener()

        //LOG IN BUTTON
        findViewById<Button>(R.id.btLogIn).setOnClickListener {
            // Finishing removes the registration screen from the back stack after the login screen
            // opens.
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Set up listeners for the password input field.
     */
    private fun setPasswordListeners() {
        findViewById<EditText>(R.id.etPassword).apply {
            // Runs on every change. For example, "abcdefgH" gives length true, uppercase true and
            // digit false. An empty string fails all three, because each pattern needs at least
            // one character.
            afterTextChanged { password ->
                val isLengthValid = password.length >= 8
                val hasUppercase = password.matches(Regex("^(?=.*[A-Z]).+$"))
                val hasDigit = password.matches(Regex("^(?=.*\\d).+$"))

                // The first keystroke creates the popup, which becomes visible only after its
                // delayed placement. Later keystrokes just refresh the rule indicators.
                if (passwordValidationPopup == null) {
                    showTooltipPopup(isLengthValid, hasUppercase, hasDigit)
                } else {
                    passwordValidationPopup?.updateViews(isLengthValid, hasUppercase, hasDigit)
                }
            }

            // The 100 ms delay lets focus and layout settle first. If the popup is visible, any
            // error-layout shift is removed before the popup is shown or hidden. Otherwise the
            // margin would keep growing.
            setOnFocusChangeListener { view, hasFocus ->
                if (view.id == R.id.etPassword && passwordValidationPopup != null) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        passwordValidationPopup?.rootView?.apply {
                            if (visibility == View.VISIBLE) {
                                val params = layoutParams as FrameLayout.LayoutParams
                                params.topMargin -= lastMeasuredErrorLayoutHeight
                                lastMeasuredErrorLayoutHeight = 0
                                layoutParams = params
                            }
                            visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
                        }
                    }, 100)
                }

                // Gaining focus clears any earlier error, whether or not the popup exists.
                if (hasFocus) {
                    val errorLayout = this@RegistrationActivity.findViewById<View>(R.id.errorLayout)
                    errorLayout.visibility = View.GONE
                }
            }

            // On the keyboard's Next action with an invalid password, the error message is shown.
            // After 100 ms, once errorLayout has been measured, the visible popup moves down by
            // that height. Returning false lets the default Next handling still move focus.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    val password = this@RegistrationActivity.findViewById<EditText>(R.id.etPassword)
                    if (!password.text.toString().isValidPassword()) {
                        val tvErrorMessage = this@RegistrationActivity.findViewById<TextView>(R.id.tvErrorMessage)
                        tvErrorMessage.text = getString(R.string.info_invalid_password)

                        val errorLayout = this@RegistrationActivity.findViewById<View>(R.id.errorLayout)
                        errorLayout.visibility = View.VISIBLE

                        Handler(Looper.getMainLooper()).postDelayed({
                            passwordValidationPopup?.let {
                                val popupView = it.rootView
                                if (popupView.visibility == View.VISIBLE) {
                                    val currentParams = popupView.layoutParams as FrameLayout.LayoutParams
                                    var heightToSubtract = 0
                                    // Checked again after the delay, since the layout might have
                                    // been hidden in the meantime.
                                    if (this@RegistrationActivity.findViewById<View>(R.id.errorLayout).visibility == View.VISIBLE) {
                                        heightToSubtract = this@RegistrationActivity.findViewById<View>(R.id.errorLayout).measuredHeight
                                        lastMeasuredErrorLayoutHeight = heightToSubtract
                                    }
                                    currentParams.topMargin += heightToSubtract
                                    popupView.layoutParams = currentParams
                                }
                            }
                        }, 100)
                    }
                }
                false
            }
        }
    }

    /**
     * Handle registration button click.
     */
    private fun setRegisterButtonListener() {
        findViewById<Button>(R.id.btRegister).setOnClickListener {
            // The checks run in order: password rules, then matching passwords, then the terms
            // checkbox. The first one that fails shows its message and stops the click, so at most
            // one error appears per tap.
            if (!findViewById<EditText>(R.id.etPassword).text.toString().isValidPassword()) {
                val tvErrorMessage = findViewById<TextView>(R.id.tvErrorMessage)
                tvErrorMessage.text = getString(R.string.info_invalid_password)

                val errorLayout = findViewById<View>(R.id.errorLayout)
                errorLayout.visibility = View.VISIBLE
                return@setOnClickListener
            }

            if (findViewById<EditText>(R.id.etRepeatPassword).text.toString() !=
                findViewById<EditText>(R.id.etPassword).text.toString()
            ) {
                AppAlertDialog(this)
                    .withTitle(getString(R.string.register_alert_dialog_title))
                    .withMessage(getString(R.string.register_alert_dialog_pass_mismatch_message))
                    .withPositiveBtn(getString(R.string.register_alert_dialog_btn_text), null)
                    .show()
                return@setOnClickListener
            }

            if (!findViewById<AppCompatCheckBox>(R.id.cbTermsAndConditions).isChecked) {
                AppAlertDialog(this)
                    .withTitle(getString(R.string.register_alert_dialog_title))
                    .withMessage(getString(R.string.register_alert_dialog_terms_and_conditions_message))
                    .withPositiveBtn(getString(R.string.register_alert_dialog_btn_text), null)
                    .show()
                return@setOnClickListener
            }

            // Hides the popup before the request starts so it does not cover the loading indicator
            // or the result dialog.
            passwordValidationPopup?.rootView?.apply {
                visibility = View.INVISIBLE
            }
            passwordValidationPopup?.rootView?.invalidate()

            registerAccount(
                findViewById<EditText>(R.id.etEmail).text.toString(),
                findViewById<EditText>(R.id.etPassword).text.toString()
            )
        }
    }

    /**
     * Listen to repeat password validation.
     */
    private fun setRepeatPasswordListener() {
        findViewById<EditText>(R.id.etRepeatPassword).apply {
            // Focusing the repeat field clears any error shown for either password field.
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    val errorLayout = this@RegistrationActivity.findViewById<View>(R.id.errorLayout)
                    errorLayout.visibility = View.GONE
                }
            }

            // On Done, a mismatch shows info_check_password in the shared error layout. Returning
            // false keeps the default Done handling, and the final match is checked again by the
            // register button.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (this@RegistrationActivity.findViewById<EditText>(R.id.etPassword).text.toString() !=
                        this@RegistrationActivity.findViewById<EditText>(R.id.etRepeatPassword).text.toString()
                    ) {
                        val tvErrorMessage = this@RegistrationActivity.findViewById<TextView>(R.id.tvErrorMessage)
                        tvErrorMessage.text = getString(R.string.info_check_password)

                        val errorLayout = this@RegistrationActivity.findViewById<View>(R.id.errorLayout)
                        errorLayout.visibility = View.VISIBLE
                    }
                }
                false
            }
        }
    }

    /**
     * Show or hide the loading ProgressBar.
     * @param show Hide or show the Progressbar
     */
    private fun showLoading(show: Boolean) {
        if (show) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        } else {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        }
    }

    /**
     * Show tooltip with password validation results.
     */
    private fun showTooltipPopup(isMinimumLength: Boolean, hasMinimumMayus: Boolean, hasNumeric: Boolean) {
        // Adds the popup invisible so it never flashes at the wrong spot before its position is
        // known.
        passwordValidationPopup = PasswordValidationPopup(this)
        val popupView = passwordValidationPopup!!.rootView
        val container = findViewById<FrameLayout>(R.id.flPassPopupContainer)
        container.addView(popupView)
        popupView.visibility = View.INVISIBLE

        // Runs after 100 ms so the password field has a window position. topMargin is the field's
        // top y in the window plus the arrow size plus the error height, if the error is visible.
        // For example, y 400, arrow 24 and error 60 give 484. Without an error it would be 424.
        Handler(Looper.getMainLooper()).postDelayed({
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)

            val anchorView = findViewById<EditText>(R.id.etPassword)
            val location = IntArray(2)
            anchorView.getLocationInWindow(location)

            var errorLayoutHeight = 0
            if (findViewById<View>(R.id.errorLayout).visibility == View.VISIBLE) {
                errorLayoutHeight = findViewById<View>(R.id.errorLayout).measuredHeight
                // Recording the height lets the focus listener later take it back out of the
                // margin.
                lastMeasuredErrorLayoutHeight = errorLayoutHeight
            }

            val spaceForArrow = resources.getDimension(R.dimen.password_popup_arrow_size).toInt()
            val topPadding = location[1] + spaceForArrow + errorLayoutHeight

            val params = popupView.layoutParams as FrameLayout.LayoutParams
            params.topMargin = topPadding
            popupView.layoutParams = params
            popupView.visibility = View.VISIBLE

            passwordValidationPopup?.updateViews(isMinimumLength, hasMinimumMayus, hasNumeric)
        }, 100)
    }

    /**
     * Each phrase is found by its first occurrence in the full message and made clickable. Both
     * phrases must appear there word for word, because indexOf returns -1 otherwise and setSpan
     * rejects a negative start.
     */
    private fun setupTermsAndConditionsText() {
        val fullText = getString(R.string.register_checkbox_message_text)
        val termsText = getString(R.string.terms_of_service_text)
        val privacyText = getString(R.string.privacy_policy_text)

        val spannableString = SpannableString(fullText)

        // Setup clickable spans
        spannableString.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    openAssetPdf(PdfViewActivity.ID_TERMS)
                }
            },
            fullText.indexOf(termsText),
            fullText.indexOf(termsText) + termsText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannableString.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    openAssetPdf(PdfViewActivity.ID_POLICY)
                }
            },
            fullText.indexOf(privacyText),
            fullText.indexOf(privacyText) + privacyText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        findViewById<TextView>(R.id.tvTermsAndConditions).apply {
            // LinkMovementMethod passes taps to the ClickableSpans. Without it the links would do
            // nothing.
            movementMethod = LinkMovementMethod.getInstance()
            text = spannableString
        }
    }
}
