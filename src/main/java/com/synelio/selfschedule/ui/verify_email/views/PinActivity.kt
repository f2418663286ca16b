/*
 * Takes an optional PIN from the user and then routes to the main screen, or to profile setup if
 * the profile is incomplete. The confirm button saves the typed PIN through the view model before
 * routing. "Not now" routes without saving anything. Each route finishes this activity.
 */
package com.synelio.selfschedule.ui.verify_email.views

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.lifecycle.ViewModelProvider
import com.synelio.selfschedule.R
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.ui.MainActivity
import com.synelio.selfschedule.ui.common.BaseActivity
import com.synelio.selfschedule.ui.common.PinEntryEditText
import com.synelio.selfschedule.ui.common.ViewModelFactory
import com.synelio.selfschedule.ui.profile.ProfileInfoActivity
import com.synelio.selfschedule.ui.verify_email.viewmodels.PinViewModel

class PinActivity : BaseActivity() {

    private val viewModel: PinViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelFactory(DataBase.getInstance(applicationContext))
        ).get(PinViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pin)

        setControls()
    }

    private fun redirectToMainActivity() {
        val intent =
            if (viewModel.isProfileCompleted()) {
                Intent(this@PinActivity, MainActivity::class.java)
            } else {
                Intent(this@PinActivity, ProfileInfoActivity::class.java)
            }

        // Forwards the launching intent's data URI so the next screen receives the same link.
        intent.data = this@PinActivity.intent.data
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    private fun setControls() {
        val enable: Button = findViewById(R.id.btEnable)
        enable.setOnClickListener {
            // The field is read when the button is tapped, so whatever is in it at that moment,
            // including empty text, is passed on unchanged.
            val etLoginPin: PinEntryEditText = findViewById(R.id.etLoginPin)
            viewModel.setAuthByPin(etLoginPin.text.toString())
            redirectToMainActivity()
        }

        val notNow: Button = findViewById(R.id.btNotNow)
        notNow.setOnClickListener {
            // Skipping saves no PIN but takes the same route as confirming.
            redirectToMainActivity()
        }
    }
}
