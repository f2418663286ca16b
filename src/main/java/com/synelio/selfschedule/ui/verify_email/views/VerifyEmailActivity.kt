/*
 * Confirms an email address using a token from the launching intent, then sends the user on to set
 * up sign-in. onCreate shows the HTML text, wires the register and home buttons, and then starts
 * verification. The verification result arrives as Loading, Success or Error states on an observed
 * stream. These states drive a full-screen loader. On Success the user goes to the fingerprint
 * screen if the device can use biometrics, otherwise to the PIN screen. This activity is not
 * finished on success, so it stays in the back stack.
 */
package com.synelio.selfschedule.ui.verify_email.views

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.synelio.selfschedule.R
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.tools.BiometricAuthenticator
import com.synelio.selfschedule.tools.fromHtml
import com.synelio.selfschedule.ui.common.BaseActivity
import com.synelio.selfschedule.ui.common.FullScreenLoader
import com.synelio.selfschedule.ui.common.ViewModelFactory
import com.synelio.selfschedule.ui.login.basic.LoginActivity
import com.synelio.selfschedule.ui.registration.views.RegistrationActivity
import com.synelio.selfschedule.ui.verify_email.viewmodels.VerifyEmailViewModel

class VerifyEmailActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key under which callers must put the verification token.
         */
        const val TOKEN = "TOKEN"
    }

    private val viewModel: VerifyEmailViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelFactory(DataBase.getInstance(applicationContext))
        ).get(VerifyEmailViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_email)

        loadContent()
        setControls()
        callVerifyAPI()
    }

    private fun loadContent() {
        val mainText: TextView = findViewById(R.id.tvMainText)
        val htmlString = getString(R.string.verify_email_main_text)
        mainText.text = htmlString.fromHtml()
    }

    private fun callVerifyAPI() {
        // Without the TOKEN extra no request is made, and the screen only shows its text and
        // buttons.
        intent.getStringExtra(TOKEN)?.let { token ->
            viewModel.verifyEmail(token, applicationContext).observe(
                this,
                Observer {
                    when (it) {
                        is Resource.Loading -> FullScreenLoader.showLoadingScreen(this@VerifyEmailActivity)
                        is Resource.Success -> {
                            // The next screen is started before the loader is hidden.
                            navigateToNextActivity(it)
                            FullScreenLoader.hideLoadingScreen()
                        }

                        is Resource.Error -> {
                            FullScreenLoader.hideLoadingScreen()
                            // Error handling is left to the Resource itself, with this activity as
                            // its context.
                            it.handleError(this@VerifyEmailActivity)
                        }
                    }
                }
            )
        }
    }

    private fun navigateToNextActivity(result: Resource.Success<String>) {
        val intent =
            if (BiometricAuthenticator.canAuthenticate(applicationContext)) {
                Intent(applicationContext, FingerprintActivity::class.java)
            } else {
                Intent(applicationContext, PinActivity::class.java)
            }
        // The verified result is passed as an "authToken" extra, not as the intent's data URI.
        intent.putExtra("authToken", result.data)
        startActivity(intent)
    }

    private fun setControls() {
        val registerButton: Button = findViewById(R.id.btRegister)
        registerButton.setOnClickListener {
            // Both buttons finish this screen, so back navigation does not return to verification.
            startActivity(Intent(applicationContext, RegistrationActivity::class.java))
            finish()
        }

        val backToHomeButton: Button = findViewById(R.id.btBackToHome)
        backToHomeButton.setOnClickListener {
            startActivity(Intent(applicationContext, LoginActivity::class.java))
            finish()
        }
    }
}
