/*
 * Lets a user either log in with a stored PIN or create one, depending on a LoginAction passed in
 * the intent extras under ACTION. loadContent reads that action, sets the labels and button
 * handler, and observes loginData to show the account email. On login, the typed PIN is compared
 * with loginData's PIN; on a match, the view model logs in with email and password, the Firebase
 * instance token is fetched and sent, and navigateToNextActivity opens the main or profile screen
 * based on whether both names are filled. In set-PIN mode, a full-length PIN is saved through the
 * view model and the screen goes back.
 */
package com.synelio.selfschedule.ui.login.pin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.synelio.selfschedule.R
import com.synelio.selfschedule.data.models.local.User
import com.synelio.selfschedule.data.models.remote.ResponseDeviceToken
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.tools.shortToast
import com.synelio.selfschedule.ui.MainActivity
import com.synelio.selfschedule.ui.SelfScheduleApp
import com.synelio.selfschedule.ui.common.BaseActivity
import com.synelio.selfschedule.ui.common.GlobalAppHandler
import com.synelio.selfschedule.ui.common.PinEntryEditText
import com.synelio.selfschedule.ui.common.ViewModelFactory
import com.synelio.selfschedule.ui.login.basic.LoginActivity
import com.synelio.selfschedule.ui.login.models.LoginAction
import com.synelio.selfschedule.ui.profile.ProfileInfoActivity
import com.synelio.selfschedule.ui.registration.views.EmailVerificationDialogHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.iid.FirebaseInstanceId

class LoginByPinActivity : BaseActivity() {

    /**
     * Built lazily so applicationContext is available; ViewModelProvider hands back the same
     * instance while this activity's ViewModelStore lives, so every observer below shares one
     * loginData.
     */
    private val viewModel: LoginByPinViewModel by lazy {
        val viewModelFactory =
            ViewModelFactory(DataBase.getInstance(applicationContext))

        ViewModelProvider(
            this,
            viewModelFactory
        )[LoginByPinViewModel::class.java]
    }

    /**
     * Holds loginToken, which loginUserByEmail writes on success and sendFirebaseDeviceToken
     * reads.
     */
    private val thisApp: SelfScheduleApp by lazy {
        GlobalAppHandler.getApplication(this)
    }

    companion object {
        /**
         * Extra key for a serializable LoginAction; both loadContent and the keyboard DONE handler
         * read it.
         */
        const val ACTION = "ACTION"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login_by_pin)
        // Forces the keyboard open and focuses the PIN field before the mode-specific content is
        // applied.
        openKeyboard()

        loadContent()
        setControls()
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard on pause, so the one forced open in onCreate does not stay up after
        // leaving.
        hideKeyboard()
    }

    /**
     * Login mode shows the not-my-account link and binds the button to PIN verification.
     */
    private fun displayLoginState() {
        findViewById<TextView>(R.id.tvToolbarTitle).setText(R.string.login_screen_title)
        findViewById<TextView>(R.id.tvHintPin).setText(R.string.label_enter_pin)
        findViewById<TextView>(R.id.tvNotMyAccount).setVisibility(View.VISIBLE)
        findViewById<Button>(R.id.btLogin).setText(R.string.login_log_in_btn_text)
        findViewById<Button>(R.id.btLogin).setOnClickListener { loginByPin() }
    }

    /**
     * Set-PIN mode hides the not-my-account link and binds the button to saving the PIN.
     */
    private fun displaySetPinState() {
        findViewById<TextView>(R.id.tvToolbarTitle).setText(R.string.label_pin_login)
        findViewById<TextView>(R.id.tvHintPin).setText(R.string.label_create_pin)
        findViewById<TextView>(R.id.tvNotMyAccount).setVisibility(View.GONE)
        findViewById<Button>(R.id.btLogin).setText(R.string.label_set_pin)
        findViewById<Button>(R.id.btLogin).setOnClickListener { savePinOnLoginData() }
    }

    /**
     * Every loginData emission updates the label; a null emission only toasts and leaves the label
     * hidden. The action only picks the wording.
     */
    private fun displayUserData(action: LoginAction) {
        viewModel.loginData.observe(this, Observer { loginData ->
            if (loginData == null) {
                shortToast(this, getString(R.string.info_something_went_wrong))
                return@Observer
            }

            findViewById<TextView>(R.id.tvLoginAs).setVisibility(View.VISIBLE)

            when (action) {
                LoginAction.LOGIN -> {
                    findViewById<TextView>(R.id.tvLoginAs).text =
                        getString(R.string.placeholder_login_as, loginData.email)
                }

                LoginAction.SET_PIN -> {
                    findViewById<TextView>(R.id.tvLoginAs).text =
                        getString(R.string.placeholder_logged_in_as, loginData.email)
                }
            }
        })
    }

    private fun hideKeyboard() {
        val inputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view = this.currentFocus
        // With no focused view there is no window token, so nothing is hidden.
        view?.let { inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0) }
    }

    private fun isProfileCompleted(userData: User?): Boolean {
        val firstName = userData?.firstName
        val lastName = userData?.lastName
        // True only when both names are non-null and non-blank; for example firstName "Ann" with
        // lastName " " gives false, which routes to the profile screen.
        return !(firstName.isNullOrBlank() || lastName.isNullOrBlank())
    }

    private fun loadContent() {
        // The safe cast turns both a missing extra and a value of another type into null.
        when (val action = intent?.extras?.getSerializable(ACTION) as? LoginAction) {
            null -> {
                // Missing or unknown action: log it and close the screen
                FirebaseCrashlytics.getInstance().log(getString(R.string.error_illegal_login_action_param))
                finish()
            }

            LoginAction.LOGIN -> {
                displayLoginState()
                displayUserData(LoginAction.LOGIN)
            }

            LoginAction.SET_PIN -> {
                displaySetPinState()
                displayUserData(LoginAction.SET_PIN)
            }
        }
    }

    /**
     * Each failure path still navigates, so a missing token never blocks login; only a successful
     * result sends the token.
     */
    private fun loadFirebaseDeviceToken(isProfileCompleted: Boolean) {
        val instanceId = FirebaseInstanceId.getInstance()
        instanceId.instanceId.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                navigateToNextActivity(isProfileCompleted)
                return@addOnCompleteListener
            }

            val instanceIdResult = task.result ?: let {
                navigateToNextActivity(isProfileCompleted)
                return@addOnCompleteListener
            }

            val deviceToken = instanceIdResult.token
            sendFirebaseDeviceToken(deviceToken, isProfileCompleted)
        }
    }

    private fun loginByPin() {
        // Reads the current value instead of observing, so it is null if loginData has not emitted
        // yet.
        val loginData = viewModel.loginData.value
        if (loginData == null) {
            shortToast(this, getString(R.string.info_something_went_wrong))
            return
        }

        val email = loginData.email
        val password = loginData.password
        val loginPin = loginData.loginPin
        // Without a stored PIN there is nothing to compare against.
        if (loginPin.isNullOrBlank()) {
            shortToast(this, getString(R.string.info_something_went_wrong))
            return
        }

        val enteredPin = findViewById<PinEntryEditText>(R.id.etLoginPin).text.toString()
        // Exact string comparison of the stored PIN with the field's text.
        if (loginPin == enteredPin) {
            if (email != null && password != null) {
                loginUserByEmail(email, password, enteredPin)
            }
        } else {
            shortToast(this, getString(R.string.label_invalid_login_pin))
        }
    }

    private fun loginUserByEmail(email: String, password: String, pin: String) {
        // Loading disables the button; Error re-enables it, with server code 40121 opening
        // EmailVerificationDialogHelper for this email and any other code going to handleError.
        viewModel.login(email, password, pin).observe(this, Observer { response ->
            if (response is Resource.Loading) {
                showLoading(true)
            } else if (response is Resource.Error) {
                showLoading(false)
                when (response.serverErrorCode) {
                    40121 -> {
                        val emailVerificationDialogHelper =
                            EmailVerificationDialogHelper(this, email)
                        emailVerificationDialogHelper.show()
                    }

                    else -> {
                        response.handleError(this)
                    }
                }
            } else if (response is Resource.Success) {
                // The token is stored before the user check, so it is set even when the response
                // carries no user.
                thisApp.loginToken = response.data.token
                val basicUserInfo = response.data.user
                if (basicUserInfo == null) {
                    shortToast(this, getString(R.string.info_something_went_wrong))
                    return@Observer
                }

                val profileCompleted = isProfileCompleted(basicUserInfo)
                // The progress bar stays visible here; it is hidden only when sending the device
                // token resolves.
                loadFirebaseDeviceToken(profileCompleted)
            }
        })
    }

    private fun navigateToNextActivity(profileCompleted: Boolean) {
        val activity = if (profileCompleted) MainActivity::class.java else
            ProfileInfoActivity::class.java
        // Forwards this screen's intent data to the next screen, starts it with NEW_TASK and
        // CLEAR_TOP, then finishes this one.
        startActivity(Intent(this, activity).apply {
            data = intent.data
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        })
        finish()
    }

    private fun openKeyboard() {
        val imm =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        findViewById<PinEntryEditText>(R.id.etLoginPin).requestFocus()
    }

    private fun savePinOnLoginData() {
        val enteredPinLength = findViewById<PinEntryEditText>(R.id.etLoginPin).text.length
        // Any length other than PinEntryEditText.PIN_LENGTH, shorter or longer, is rejected with a
        // toast.
        if (enteredPinLength != PinEntryEditText.PIN_LENGTH) {
            shortToast(this, getString(R.string.info_incomplete_pin))
            return
        }

        viewModel.saveLoginPin(findViewById<PinEntryEditText>(R.id.etLoginPin).text.toString())
        // Returns to the previous screen once the PIN has been handed to the view model.
        onBackPressed()
    }

    private fun sendFirebaseDeviceToken(deviceToken: String, isProfileCompleted: Boolean) {
        // Uses the loginToken written on login success.
        viewModel.sendDeviceToken(thisApp.loginToken ?: "", deviceToken)
            .observe(this, Observer { response: Resource<ResponseDeviceToken> ->
                if (response is Resource.Loading) {
                    showLoading(true)
                } else if (response is Resource.Error) {
                    showLoading(false)
                    // An error keeps the user on this screen, unlike a failed token fetch, which
                    // navigates onward.
                    shortToast(this, response.error)
                } else if (response is Resource.Success) {
                    showLoading(false)
                    navigateToNextActivity(isProfileCompleted)
                }
            })
    }

    private fun setControls() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        findViewById<PinEntryEditText>(R.id.etLoginPin).setOnEditorActionListener { _, actionId, _ ->
            when (actionId and EditorInfo.IME_MASK_ACTION) {
                EditorInfo.IME_ACTION_DONE -> {
                    // Re-reads the action from the intent and runs the same handler the button
                    // uses in that mode.
                    when (intent?.extras?.getSerializable(ACTION) as? LoginAction) {
                        LoginAction.LOGIN -> loginByPin()
                        LoginAction.SET_PIN -> savePinOnLoginData()
                        // With no valid action the event is still consumed but nothing runs.
                        null -> Unit
                    }
                    return@setOnEditorActionListener true
                }
            }
            // Actions other than DONE are left to the default handling.
            return@setOnEditorActionListener false
        }

        findViewById<TextView>(R.id.tvNotMyAccount).setOnClickListener {
            Intent(applicationContext, LoginActivity::class.java)
                .apply {
                    putExtra(LoginActivity.IS_TEMPORARY_DELETED, true)
                    // CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already in the stack
                    // instead of adding another, and this screen finishes.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                }.also { startActivity(it) ; finish() }
        }
    }

    /**
     * Progress bar and button state flip together, so the button cannot start a second request
     * while one is loading.
     */
    private fun showLoading(loading: Boolean) {
        if (loading) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            findViewById<Button>(R.id.btLogin).isEnabled = false
        } else {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            findViewById<Button>(R.id.btLogin).isEnabled = true
        }
    }
}
