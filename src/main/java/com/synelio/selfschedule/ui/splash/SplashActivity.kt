/*
 * Routes the app launch to the next screen. A link in the launch intent is handled first;
 * otherwise a first-run flag in shared preferences chooses onboarding or the login and
 * notification path. "verify-email" links use the third path segment as a token and open email
 * verification. "forgot-password/reset" links use the fourth segment, check it through the view
 * model's LiveData, and open password reset on success. A missing path, too few segments, a blank
 * token, a failed check or an unmatched path falls back to the normal launch path.
 */
package com.synelio.selfschedule.ui.splash

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.synelio.selfschedule.R
import com.synelio.selfschedule.data.sources.local.AppConstants
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.services.model.ResponseForgotPasswordToken
import com.synelio.selfschedule.tools.shortToast
import com.synelio.selfschedule.ui.MainActivity
import com.synelio.selfschedule.ui.common.BaseActivity
import com.synelio.selfschedule.ui.common.FullScreenLoader
import com.synelio.selfschedule.ui.common.ViewModelFactory
import com.synelio.selfschedule.ui.login.basic.LoginActivity
import com.synelio.selfschedule.ui.onboarding.OnBoardingActivity
import com.synelio.selfschedule.ui.reset_password.ResetPasswordActivity
import com.synelio.selfschedule.ui.verify_email.views.VerifyEmailActivity

class SplashActivity : BaseActivity() {

    /**
     * Built on first use with a factory over the app database, so it is only created when a branch
     * needs the login token or a token check.
     */
    private val viewModel: SplashViewModel by lazy {
        val mViewModelFactory =
            ViewModelFactory(
                DataBase.getInstance(applicationContext)
            )
        ViewModelProvider(this, mViewModelFactory).get(SplashViewModel::class.java)
    }

    private fun handleMainAction() {
        val settings = getSharedPreferences("SELF-APP", Context.MODE_PRIVATE)
        // The default is true, so a fresh install or cleared app data counts as a first start.
        val firstStart = settings.getBoolean("firstStart", true)
        if (firstStart) {
            // The flag is cleared before onboarding starts, so every later launch takes
            // startApplication.
            markFirstStart(settings)
            startOnboarding()
        } else {
            startApplication()
        }
    }

    private fun handleURI(data: Uri) {
        // A URI with no path skips link handling entirely.
        val path = data.path ?: return handleMainAction()
        when {
            path.contains("verify-email") -> {
                data.pathSegments.let {
                    // Needs at least three segments; for example, /x/verify-email/abc gives [x,
                    // verify-email, abc] and the token abc.
                    if (it.size < 3) {
                        return handleMainAction()
                    } else {
                        val token = it[2]
                        if (token.isNullOrBlank()) {
                            return handleMainAction()
                        }
                        startVerifyEmailActivity(token = token)
                    }
                }
            }
            path.contains("forgot-password/reset") -> {
                // getOrNull gives null when there are fewer than four segments, and the blank
                // check then falls back; for example, /x/forgot-password/reset/tok gives tok.
                val forgotPasswordToken = data.pathSegments.getOrNull(3)
                if (forgotPasswordToken.isNullOrBlank()) {
                    return handleMainAction()
                }
                verifyToken(forgotPasswordToken)
            }
            else -> handleMainAction()
        }
    }

    private fun markFirstStart(settings: SharedPreferences) {
        val editor = settings.edit()
        editor.putBoolean("firstStart", false)
        editor.apply()
    }

    private fun startApplication() {
        val mIntent: Intent
        val bundle: Bundle? = intent.extras
        // Only a launch whose extras carry the Firebase push key google.message_id checks the
        // stored login token; every other launch goes to login.
        if (bundle != null &&
            bundle.keySet().contains("google.message_id")
        ) {
            val token = viewModel.getLoginToken()
            mIntent = if (token.isNullOrBlank()) {
                Intent(this, LoginActivity::class.java)
            } else {
                Intent(this, MainActivity::class.java)
            }
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The intent carries the notifications action URI as its data for whichever screen is
            // started.
            mIntent.data = Uri.parse(AppConstants.ACTION_VIEW_NOTIFICATIONS)
        } else mIntent = Intent(this, LoginActivity::class.java)

        startActivity(mIntent)
        finish()
    }

    private fun startOnboarding() {
        val mIntent = Intent(applicationContext, OnBoardingActivity::class.java)
        startActivity(mIntent)
        finish()
    }

    private fun startResetPasswordActivity(email: String?, loginToken: String) {
        val mIntent = Intent(this, ResetPasswordActivity::class.java)
        mIntent.putExtra(ResetPasswordActivity.EMAIL, email)
        mIntent.putExtra(ResetPasswordActivity.LOGIN_TOKEN, loginToken)
        // This is the only start method here that does not call finish, so the splash screen stays
        // on the back stack.
        startActivity(mIntent)
    }

    private fun startVerifyEmailActivity(token: String) {
        val mIntent = Intent(this, VerifyEmailActivity::class.java)
        mIntent.putExtra(VerifyEmailActivity.TOKEN, token)
        startActivity(mIntent)
        finish()
    }

    private fun verifyToken(token: String) {
        // The observer is tied to this activity's lifecycle. Loading shows the full-screen loader,
        // and Error and Success hide it before routing.
        viewModel.verifyToken(token).observe(this, { verifyTokenResponse ->
            when (verifyTokenResponse) {
                is Resource.Loading -> {
                    FullScreenLoader.showLoadingScreen(this)
                }
                is Resource.Error -> {
                    FullScreenLoader.hideLoadingScreen()
                    // The lambda passed to handleError falls back to the normal launch path.
                    verifyTokenResponse.handleError(this) { handleMainAction() }
                }
                is Resource.Success -> {
                    FullScreenLoader.hideLoadingScreen()
                    val res = verifyTokenResponse.data
                    // Comparing with true treats a null success the same as false.
                    if (res.success == true) {
                        startResetPasswordActivity(res.email, token)
                    } else {
                        shortToast(this, getString(R.string.info_something_went_wrong))
                        handleMainAction()
                    }
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies to the window being created.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        val data = intent.data
        if (data != null) {
            handleURI(data)
            // This early return means the hideLoadingScreen call below runs only on the non-link
            // path.
            return
        } else {
            handleMainAction()
        }
        FullScreenLoader.hideLoadingScreen()
    }
}
