/*
 * Runs the reset-password screen. It fills the email field from the launching intent and checks
 * the new password on every edit against three rules, shown in a popup: at least 8 characters, an
 * uppercase letter and a digit. It then sends the password with the intent's login token through
 * the view model and, on success, opens LoginActivity. The popup is created on the first edit,
 * sits in fragmentHolder and is placed below the password field. lastMeasuredErrorLayoutHeight
 * records how far the popup was pushed down for the error banner, so the focus handler can undo
 * exactly that shift. All popup positioning is posted 100 ms later on the main looper, so it runs
 * after pending layout.
 */
package com.synelio.selfschedule.ui.reset_password

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.synelio.selfschedule.R
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.tools.afterTextChanged
import com.synelio.selfschedule.tools.isValidPassword
import com.synelio.selfschedule.ui.common.AppAlertDialog
import com.synelio.selfschedule.ui.common.BaseActivity
import com.synelio.selfschedule.ui.common.FullScreenLoader
import com.synelio.selfschedule.ui.common.PasswordValidationPopup
import com.synelio.selfschedule.ui.common.ViewModelFactory
import com.synelio.selfschedule.ui.login.basic.LoginActivity

/**
 * Expects the LOGIN_TOKEN and EMAIL extras. Without a token, a valid submission does nothing.
 */
class ResetPasswordActivity : BaseActivity() {

    /**
     * Intent extra keys read by this screen. EMAIL is also passed on to LoginActivity.
     */
    companion object {
        const val LOGIN_TOKEN = "login_token"
        const val EMAIL = "email"
    }

    /**
     * Lazy, so it is built on first use, when applicationContext is available. ViewModelProvider
     * keeps the same instance for this activity across configuration changes.
     */
    private val viewModel: ResetPasswordViewModel by lazy {
        val db = DataBase.getInstance(applicationContext)
        val viewModelFactory =
            ViewModelFactory(db)
        ViewModelProvider(this, viewModelFactory)[ResetPasswordViewModel::class.java]
    }

    /**
     * Pixels last added to the popup's top margin for the error banner. For example, a margin of
     * 524 with a 60 px banner becomes 584. The next focus change subtracts 60 and resets this to
     * 0, so the shift is never removed twice.
     */
    private var lastMeasuredErrorLayoutHeight = 0

    /**
     * Order matters: views exist only after setContentView, and listeners are attached after the
     * email is filled in.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        initializeViews()
        loadContent()
        setControls()
    }

    /**
     * Stays null until the first password edit. After that, edits only update it and never
     * recreate it.
     */
    private var passwordValidationPopup: PasswordValidationPopup? = null

    /**
     * The back-arrow click arrives in onOptionsItemSelected as android.R.id.home.
     */
    private fun initializeViews() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(
                ContextCompat.getDrawable(
                    this@ResetPasswordActivity,
                    R.drawable.ic_back_arrow
                )
            )
        }
    }

    private fun loadContent() {
        findViewById<EditText>(R.id.etEmail).run {
            setText(intent.getStringExtra(EMAIL))
        }
    }

    private fun setControls() {
        setPasswordListeners()
        setRepeatPasswordListener()
        setResetButtonListener()
    }

    /**
     * Silently does nothing if the LOGIN_TOKEN extra is missing. The result is observed with this
     * activity as lifecycle owner.
     */
    private fun setNewPassword() {
        intent.getStringExtra(LOGIN_TOKEN)?.let {
            findViewById<EditText>(R.id.etPassword).text.toString().let { pass ->
                viewModel.setNewPassword(it, pass).observe(this) { setPasswordResponse ->
                    when (setPasswordResponse) {
                        is Resource.Loading -> {
                            // Loading shows the full-screen loader. Error and Success both hide it
                            // before doing anything else.
                            FullScreenLoader.showLoadingScreen(this@ResetPasswordActivity)
                        }
                        is Resource.Error -> {
                            FullScreenLoader.hideLoadingScreen()
                            // How the error is shown is left to the Resource itself.
                            setPasswordResponse.handleError(this@ResetPasswordActivity)
                        }
                        is Resource.Success -> {
                            FullScreenLoader.hideLoadingScreen()
                            with(AppAlertDialog(this@ResetPasswordActivity)) {
                                withTitle(
                                    getString(R.string.reset_pass_alert_dialog_title)
                                )
                                withMessage(
                                    getString(R.string.reset_pass_alert_dialog_text)
                                )
                                // The button starts LoginActivity with the success data under
                                // "authToken" and the original email. finish() then removes this
                                // screen from the back stack.
                                withPositiveBtn(
                                    getString(R.string.reset_pass_alert_btn_text)
                                ) { _, _ ->
                                    Intent(
                                        this@ResetPasswordActivity,
                                        LoginActivity::class.java
                                    ).run {
                                        putExtra("authToken", setPasswordResponse.data)
                                        putExtra(
                                            EMAIL, intent.getStringExtra(
                                                EMAIL
                                            )
                                        )
                                        startActivity(this)
                                        finish()
                                    }
                                }
                                show()
                            }
                        }
                    }
                }
            }
        }
    }

    private fun setPasswordListeners() {
        with(findViewById<EditText>(R.id.etPassword)) {
            // Runs after every edit. Example: "abc1" gives length false, capital false, digit
            // true. Both regexes need `.+`, so empty text fails all three rules.
            afterTextChanged { text ->
                val isMinimumLengthValid = text.length >= 8
                val isCapitalLetterValid = text.matches(Regex("^(?=.*[A-Z]).+\$"))
                val isDigitValid = text.matches(Regex("^(?=.*\\d).+\$"))
                // The first edit creates and positions the popup. Later edits only refresh its
                // three indicators.
                if (passwordValidationPopup == null) {
                    showTooltipPopup(isMinimumLengthValid, isCapitalLetterValid, isDigitValid)
                } else {
                    passwordValidationPopup!!.updateViews(
                        isMinimumLengthValid,
                        isCapitalLetterValid,
                        isDigitValid
                    )
                }
            }
            // A focus change only affects the popup once the popup exists. The work is delayed 100
            // ms, like the positioning code.
            setOnFocusChangeListener { v, hasFocus ->
                if (v.id == R.id.etPassword) {
                    if (passwordValidationPopup != null) {
                        Handler(Looper.getMainLooper()).postDelayed({
                            passwordValidationPopup?.rootView?.let {
                                if (it.visibility == View.VISIBLE) {
                                    (it.layoutParams as FrameLayout.LayoutParams).run {
                                        // Removes the banner offset added by the editor-action
                                        // handler, so the popup goes back to its base position
                                        // below the field.
                                        topMargin = topMargin - lastMeasuredErrorLayoutHeight
                                        lastMeasuredErrorLayoutHeight = 0
                                        it.layoutParams = this
                                    }
                                }
                                // The popup is shown only while the password field has focus. It
                                // is made INVISIBLE rather than GONE, so its layout position is
                                // kept.
                                it.visibility =
                                    if (hasFocus) View.VISIBLE else View.INVISIBLE
                            }
                        }, 100)
                    }
                }
                // Focusing either password field clears any visible error banner.
                if (hasFocus) {
                    this@ResetPasswordActivity.findViewById<View>(R.id.errorLayout).visibility = View.GONE
                }
            }
            // On Next, an invalid password shows the banner. After 100 ms the popup is pushed down
            // by the banner's measured height, which is stored in lastMeasuredErrorLayoutHeight.
            // The delay gives the newly visible banner a layout pass, so measuredHeight is not
            // stale.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (!this@ResetPasswordActivity.findViewById<EditText>(R.id.etPassword).text.toString().isValidPassword()) {
                        this@ResetPasswordActivity.findViewById<TextView>(R.id.tvErrorMessage).text =
                            getString(R.string.info_invalid_password)
                        this@ResetPasswordActivity.findViewById<View>(R.id.errorLayout).visibility = View.VISIBLE
                        Handler(Looper.getMainLooper()).postDelayed({
                            passwordValidationPopup?.rootView?.let {
                                if (it.visibility == View.VISIBLE) {
                                    (it.layoutParams as FrameLayout.LayoutParams).run {
                                        topMargin += if (this@ResetPasswordActivity.findViewById<View>(R.id.errorLayout).visibility == View.VISIBLE) {
                                            this@ResetPasswordActivity.findViewById<View>(R.id.errorLayout).measuredHeight.let {
                                                lastMeasuredErrorLayoutHeight = it
                                                it
                                            }
                                        } else 0
                                        it.layoutParams = this
                                    }
                                }
                            }
                        }, 100)
                    }
                    // Returning false lets the system still do the default Next action, such as
                    // moving focus, whether or not the password is valid.
                    return@setOnEditorActionListener false
                }
                return@setOnEditorActionListener false
            }
        }
    }

    private fun setRepeatPasswordListener() {
        with(findViewById<EditText>(R.id.etRepeatPassword)) {
            // Only clears the banner. The match check happens on Done or on submit.
            setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    this@ResetPasswordActivity.findViewById<View>(R.id.errorLayout).visibility = View.GONE
                }
            }
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // A plain string comparison, so case and spaces count. A mismatch reuses the
                    // shared banner with a different message.
                    if (this@ResetPasswordActivity.findViewById<EditText>(R.id.etPassword).text.toString() !=
                        this@ResetPasswordActivity.findViewById<EditText>(R.id.etRepeatPassword).text.toString()
                    ) {
                        this@ResetPasswordActivity.findViewById<TextView>(R.id.tvErrorMessage).text =
                            getString(R.string.info_check_password)
                        this@ResetPasswordActivity.findViewById<View>(R.id.errorLayout).visibility = View.VISIBLE
                    }
                    // False keeps the default Done handling, for example closing the keyboard.
                    return@setOnEditorActionListener false
                }
                return@setOnEditorActionListener false
            }
        }
    }

    /**
     * Checks run in order: password validity (banner, stop), then repeat mismatch (dialog), and
     * only then submission. So a mismatch dialog can appear only for a password that already
     * passed isValidPassword.
     */
    private fun setResetButtonListener() {
        with(findViewById<Button>(R.id.btResetPassword)) {
            setOnClickListener {
                if (!this@ResetPasswordActivity.findViewById<EditText>(R.id.etPassword).text.toString().isValidPassword()) {
                    this@ResetPasswordActivity.findViewById<TextView>(R.id.tvErrorMessage).text =
                        getString(R.string.info_invalid_password)
                    this@ResetPasswordActivity.findViewById<View>(R.id.errorLayout).visibility = View.VISIBLE
                    return@setOnClickListener
                }
                if (this@ResetPasswordActivity.findViewById<EditText>(R.id.etRepeatPassword).text.toString() !=
                    this@ResetPasswordActivity.findViewById<EditText>(R.id.etPassword).text.toString()
                ) {
                    with(AppAlertDialog(this@ResetPasswordActivity)) {
                        withTitle(
                            getString(R.string.register_alert_dialog_title)
                        )
                        withMessage(
                            getString(R.string.register_alert_dialog_pass_mismatch_message)
                        )
                        withPositiveBtn(
                            getString(R.string.register_alert_dialog_btn_text),
                            null
                        )
                        show()
                    }
                } else {
                    // Hides the popup before the request, so the loader and result dialog show
                    // without it.
                    passwordValidationPopup?.rootView?.visibility = View.INVISIBLE
                    passwordValidationPopup?.rootView?.invalidate()
                    setNewPassword()
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves exactly like the system back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The rule flags are captured at creation and applied only after the delayed positioning, so
     * the popup never shows stale indicators.
     */
    private fun showTooltipPopup(
        isMinimumLengthValid: Boolean, isCapitalLetterValid: Boolean,
        isDigitValid: Boolean
    ) {
        // The popup is added to fragmentHolder and positioned with a FrameLayout top margin, so
        // its layoutParams must be FrameLayout.LayoutParams.
        with(findViewById<FrameLayout>(R.id.fragmentHolder)) {
            val passwordPopupElement = PasswordValidationPopup(this@ResetPasswordActivity)
            passwordValidationPopup = passwordPopupElement
            passwordPopupElement.rootView.run {
                addView(this)
                // Kept invisible until it has been positioned, so it never flashes at the top of
                // the holder.
                visibility = View.INVISIBLE
                Handler(Looper.getMainLooper()).postDelayed({
                    DisplayMetrics().run {
                        windowManager.defaultDisplay.getMetrics(this)
                        val location = IntArray(2)
                        // location[1] is the password field's top y in window coordinates.
                        this@ResetPasswordActivity.findViewById<EditText>(R.id.etPassword).getLocationInWindow(location)
                        // Extra offset is added only when the error banner is visible. Its height
                        // is recorded so a later focus change can remove it.
                        val locationToDisplayPopup: Int =
                            if (this@ResetPasswordActivity.findViewById<View>(R.id.errorLayout).visibility == View.VISIBLE) {
                                this@ResetPasswordActivity.findViewById<View>(R.id.errorLayout).measuredHeight.let {
                                    lastMeasuredErrorLayoutHeight = it
                                    it
                                }
                            } else 0
                        (location[1] +
                                this@ResetPasswordActivity.resources.getDimension(R.dimen.password_popup_arrow_size)
                                    .toInt() + locationToDisplayPopup).let { topMargin ->
                            (layoutParams as FrameLayout.LayoutParams).run {
                                this.topMargin = topMargin
                                layoutParams = this
                            }
                        }
                        // Shown only after the margin is set. It then gets the rule states
                        // captured when the popup was created.
                        visibility = View.VISIBLE
                        passwordValidationPopup?.updateViews(
                            isMinimumLengthValid,
                            isCapitalLetterValid, isDigitValid
                        )
                    }
                }, 100)
            }
        }
    }
}
