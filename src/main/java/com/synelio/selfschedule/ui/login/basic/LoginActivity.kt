/*
 * Login screen that signs users in either with an email and password or, in SSO mode, with a
 * partner email that opens an identity provider link in the browser. It observes
 * LoginViewModel.loginData to fill the form and switch between the two modes. When a PIN is
 * stored, it jumps once to the PIN screen. A successful password login saves the token and logout
 * URL, then registers the Firebase device token with the server. It then routes to MainActivity or
 * ProfileInfoActivity, stacking the set-PIN screen on top when no PIN is stored.
 */
package com.synelio.selfschedule.ui.login.basic

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.synelio.selfschedule.R
import com.synelio.selfschedule.data.models.local.LoginData
import com.synelio.selfschedule.data.models.local.User
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.tools.shortToast
import com.synelio.selfschedule.ui.MainActivity
import com.synelio.selfschedule.ui.common.BaseActivity
import com.synelio.selfschedule.ui.common.ViewModelFactory
import com.synelio.selfschedule.ui.forgot_password.ForgotPasswordActivity
import com.synelio.selfschedule.ui.login.models.LoginAction
import com.synelio.selfschedule.ui.login.pin.LoginByPinActivity
import com.synelio.selfschedule.ui.profile.ProfileInfoActivity
import com.synelio.selfschedule.ui.registration.views.EmailVerificationDialogHelper
import com.synelio.selfschedule.ui.registration.views.RegistrationActivity
import com.synelio.selfschedule.ui.reset_password.ResetPasswordActivity
import com.google.firebase.iid.FirebaseInstanceId

class LoginActivity : BaseActivity() {

    /**
     * Lazy, so the view model is first created when onCreate writes isTemporaryDeleted, using a
     * factory backed by the app database.
     */
    private val viewModel: LoginViewModel by lazy {
        val viewModelFactory =
            ViewModelFactory(DataBase.getInstance(applicationContext))

        ViewModelProvider(
            this,
            viewModelFactory
        )[LoginViewModel::class.java]
    }

    companion object {
        /**
         * Intent extra key, read both in onCreate and onNewIntent.
         */
        const val IS_TEMPORARY_DELETED = "IS_TEMPORARY_DELETED"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        viewModel.isTemporaryDeleted = intent.getBooleanExtra(IS_TEMPORARY_DELETED, false)
        loadContent()
        setControls()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that later reads of intent, such as the email extra in
        // displayLoginData and the data forwarded in navigateToNextActivity, see the new one.
        setIntent(intent)
        viewModel.isTemporaryDeleted = intent?.getBooleanExtra(IS_TEMPORARY_DELETED, false) ?: false
        // When the flag is set, resets the form from a default LoginData.
        if (viewModel.isTemporaryDeleted) displayLoginData(LoginData())
    }

    /**
     * A null loginData counts as password mode with nothing remembered. The email extra from
     * ResetPasswordActivity takes priority over the stored email, and goes to the partner field in
     * SSO mode. The password is refilled only when authByBiometrics is true, and the remember-me
     * box follows that flag.
     */
    private fun displayLoginData(loginData: LoginData?) {
        val isSSO = loginData?.isSSO ?: false
        val email = intent.getStringExtra(ResetPasswordActivity.EMAIL) ?: loginData?.email
        findViewById<EditText>(R.id.etEmail).setText(if (isSSO) null else email)
        findViewById<EditText>(R.id.etPassword).setText(if (loginData?.authByBiometrics == true) loginData.password else null)
        findViewById<CheckBox>(R.id.cbRememberMe).isChecked = loginData?.authByBiometrics ?: false
        findViewById<EditText>(R.id.etPartnerEmail).setText(if (isSSO) email else null)

        // Despite its name, this value also hides or shows the email field and the remember-me
        // box.
        val passwordVisibility = if (isSSO) View.GONE else View.VISIBLE
        findViewById<EditText>(R.id.etEmail).visibility = passwordVisibility
        findViewById<EditText>(R.id.etPassword).visibility = passwordVisibility
        findViewById<CheckBox>(R.id.cbRememberMe).visibility = passwordVisibility
        findViewById<EditText>(R.id.etPartnerEmail).visibility = if (isSSO) View.VISIBLE else View.GONE
        // Clears any error left from an earlier attempt.
        findViewById<View>(R.id.errorLayout).visibility = View.GONE
        findViewById<TextView>(R.id.tvSwitchLoginType).setText(
            if (isSSO) R.string.login_switch_to_password_text else R.string.login_switch_to_partner_text
        )
    }

    /**
     * Both names must be non-blank; a null user counts as incomplete.
     */
    private fun isProfileCompleted(userData: User?): Boolean {
        val firstName = userData?.firstName
        val lastName = userData?.lastName
        return !(firstName.isNullOrBlank() || lastName.isNullOrBlank())
    }

    private fun loadContent() {
        viewModel.loginData.observe(this, Observer { loginData ->
            displayLoginData(loginData)

            // The flag is cleared before the PIN screen starts, so later emissions of loginData,
            // for example on returning here, do not open it again.
            if (!loginData?.loginPin.isNullOrBlank() && viewModel.goToLoginByPin) {
                viewModel.goToLoginByPin = false
                startActivity(loginByPinIntent(LoginAction.LOGIN))
            }
        })
    }

    /**
     * If Firebase fails or gives no token, navigation proceeds without registering a device token.
     */
    private fun loadFirebaseDeviceToken(loginToken: String, profileCompleted: Boolean, pinStored: Boolean) {
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
            val deviceToken = if (task.isSuccessful) task.result?.token else null
            if (deviceToken == null) {
                navigateToNextActivity(profileCompleted, pinStored)
                return@addOnCompleteListener
            }

            // Loading emissions are ignored, since the spinner is already showing from the login
            // call. An error keeps the user on this screen with a toast, and only success moves
            // on.
            viewModel.sendDeviceToken(deviceToken, loginToken).observe(this, Observer { response ->
                if (response is Resource.Error) {
                    showLoading(false)
                    shortToast(this, response.error)
                } else if (response is Resource.Success) {
                    showLoading(false)
                    navigateToNextActivity(profileCompleted, pinStored)
                }
            })
        }
    }

    private fun loginByPartnerEmail() {
        viewModel.loadPartnerLogin(findViewById<EditText>(R.id.etPartnerEmail).text.toString())
            .observe(this, Observer { response ->
                if (response is Resource.Loading) {
                    showLoading(true)
                } else if (response is Resource.Error) {
                    showLoading(false)
                    response.handleError(this)
                } else if (response is Resource.Success) {
                    showLoading(false)
                    // A response without an identity provider link is shown as an invalid email in
                    // the error area.
                    val idpLink = response.data.identityProvider?.idpLink
                    if (idpLink == null) {
                        findViewById<TextView>(R.id.tvErrorMessage).text = getString(R.string.info_invalid_email)
                        findViewById<View>(R.id.errorLayout).visibility = View.VISIBLE
                        return@Observer
                    }

                    // Marks an SSO login as in progress before handing off to the browser.
                    viewModel.setInProgressSSOLogin(true)
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(idpLink)))
                }
            })
    }

    private fun loginUserByEmail() {
        val email = findViewById<EditText>(R.id.etEmail).text.toString()
        val password = findViewById<EditText>(R.id.etPassword).text.toString()
        // Worked out from the current loginData before the request, so it reflects the PIN stored
        // at the time of the tap.
        val pinStored = !viewModel.loginData.value?.loginPin.isNullOrBlank()
        val rememberMe = findViewById<CheckBox>(R.id.cbRememberMe).isChecked
        viewModel.login(email, password, rememberMe).observe(this, Observer { response ->
            if (response is Resource.Loading) {
                showLoading(true)
            } else if (response is Resource.Error) {
                showLoading(false)
                when (response.serverErrorCode) {
                    // This server error code opens the email verification dialog for the entered
                    // email; every other code goes to the generic handler.
                    40121 -> EmailVerificationDialogHelper(this, email).show()
                    else -> response.handleError(this)
                }
            } else if (response is Resource.Success) {
                // The token and logout URL are saved before the device-token step, which sends the
                // same token.
                viewModel.saveLoginToken(response.data.token)
                viewModel.saveLogoutUrl(response.data.urlLogout)
                loadFirebaseDeviceToken(response.data.token, isProfileCompleted(response.data.user), pinStored)
            }
        })
    }

    private fun loginByPinIntent(action: LoginAction) =
        Intent(this, LoginByPinActivity::class.java).putExtra(LoginByPinActivity.ACTION, action)

    // The PIN is set over the next screen, which it returns to
    private fun navigateToNextActivity(profileCompleted: Boolean, pinStored: Boolean) {
        val activity = if (profileCompleted) MainActivity::class.java else
            ProfileInfoActivity::class.java
        val next = Intent(this, activity).apply {
            // Forwards the launch intent's data, so a link that opened the login screen reaches
            // the next one.
            data = intent.data
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        if (pinStored) startActivity(next) else startActivities(arrayOf(next, loginByPinIntent(LoginAction.SET_PIN)))
        // Finishing removes the login screen, so back does not return to it.
        finish()
    }

    private fun setControls() {
        findViewById<Button>(R.id.btLogin).setOnClickListener {
            findViewById<View>(R.id.errorLayout).visibility = View.GONE
            // The mode is read from the current loginData at tap time.
            if (viewModel.loginData.value?.isSSO == true) loginByPartnerEmail() else loginUserByEmail()
        }
        // The loginData observer redraws the form after the switch.
        findViewById<TextView>(R.id.tvSwitchLoginType).setOnClickListener { viewModel.switchLoginType() }
        findViewById<TextView>(R.id.tvForgotPassword).setOnClickListener {
            startActivity(Intent(this, ForgotPasswordActivity::class.java))
        }
        findViewById<TextView>(R.id.tvRegister).setOnClickListener {
            startActivity(Intent(this, RegistrationActivity::class.java))
        }
    }

    /**
     * Disabling the button while loading stops a second submit during a request.
     */
    private fun showLoading(loading: Boolean) {
        findViewById<ProgressBar>(R.id.progressBar).visibility = if (loading) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.btLogin).isEnabled = !loading
    }
}
