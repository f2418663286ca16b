/*
 * A profile form that a user fills in or confirms before reaching the main screen. onCreate
 * observes the view model's user to fill the fields and wires the buttons. Next checks the input
 * according to the user's isSSO flag, and updateProfile then sends the fields and follows the
 * returned Resource states. Skip calls markUserAsSkip and opens MainActivity without saving.
 * Logout clears patient data and the local database, then restarts login in a new task.
 */
package com.synelio.selfschedule.ui.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import com.synelio.selfschedule.R
import com.synelio.selfschedule.data.models.local.User
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.tools.isValidPhone
import com.synelio.selfschedule.tools.shortToast
import com.synelio.selfschedule.ui.MainActivity
import com.synelio.selfschedule.ui.SelfScheduleApp
import com.synelio.selfschedule.ui.common.BaseActivity
import com.synelio.selfschedule.ui.common.GlobalAppHandler
import com.synelio.selfschedule.ui.common.ViewModelFactory
import com.synelio.selfschedule.ui.login.basic.LoginActivity
import com.google.android.material.textfield.TextInputEditText
import com.vicmikhailau.maskededittext.MaskedEditText

class ProfileInfoActivity : BaseActivity() {
    /**
     * Resolved on first use, which is the Logout click.
     */
    private val thisApp: SelfScheduleApp by lazy { GlobalAppHandler.getApplication(this) }

    /**
     * Lazy, so the view model is built on first access in loadContent during onCreate.
     * ViewModelProvider then returns the same instance for this activity across configuration
     * changes.
     */
    private val viewModel: ProfileInfoViewModel by lazy {
        val dataBase = DataBase.getInstance(applicationContext)
        val factory = ViewModelFactory(dataBase)
        ViewModelProvider(this, factory)[ProfileInfoViewModel::class.java]
    }

    private fun clearUserData() {
        //Deleting User Data
        val dataBase = DataBase.getInstance(applicationContext)
        // Called only from Logout, after the patient data has been cleared.
        dataBase.deleteDatabase()
    }

    /**
     * A null user sets every field to null text. The Skip button is made visible only for an SSO
     * user and is never hidden again here.
     */
    private fun displayUserData(user: User?) {
        findViewById<TextInputEditText>(R.id.etFirstName).setText(user?.firstName)
        findViewById<TextInputEditText>(R.id.etLastName).setText(user?.lastName)
        findViewById<MaskedEditText>(R.id.etPhoneNumber).setText(user?.phone)
        findViewById<TextInputEditText>(R.id.etPhoneExtension).setText(user?.phoneExtension)
        findViewById<TextInputEditText>(R.id.etCompany).setText(user?.company)
        findViewById<TextInputEditText>(R.id.etTitle).setText(user?.title)

        if (user != null && user.isSSO) {
            val button = findViewById<Button>(R.id.btSkip)
            button.visibility = View.VISIBLE
        }
    }

    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // With no focused view, a new unattached View is used so that there is still a view to
        // take a window token from.
        var view = currentFocus
        if (view == null) {
            view = View(this)
        }
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun loadContent() {
        // The observer follows this activity's lifecycle, so each new user value refills all
        // fields and overwrites anything typed but not saved.
        viewModel.user.observe(this) {
            displayUserData(it)
        }
    }

    /**
     * A non-SSO user must give a first name, a last name and a valid phone. Checks stop at the
     * first failure with a toast: a blank last name, for example, shows the message built from
     * label_last_name and sends nothing.
     */
    private fun loginNonSSOUser() {
        var etField = findViewById<TextInputEditText>(R.id.etFirstName)
        if (etField.text.isNullOrBlank()) {
            val placeholder = getString(R.string.label_first_name)
            val msg = getString(
                R.string.placeholder_value_should_not_be_black, placeholder
            )
            shortToast(this, msg)
            return
        }

        etField = findViewById(R.id.etLastName)
        if (etField.text.isNullOrBlank()) {
            val placeholder = getString(R.string.label_last_name)
            val msg = getString(
                R.string.placeholder_value_should_not_be_black, placeholder
            )
            shortToast(this, msg)
            return
        }

        val etPhone = findViewById<MaskedEditText>(R.id.etPhoneNumber)
        if (!etPhone.isValidPhone()) {
            shortToast(this, getString(R.string.info_invalid_phone))
            return
        }

        updateProfile()
    }

    /**
     * For an SSO user the phone is optional: an empty field passes, but any text in it must be a
     * valid phone.
     */
    private fun loginSSOUser() {
        val etPhone = findViewById<MaskedEditText>(R.id.etPhoneNumber)
        if (!etPhone.text.isNullOrBlank() && !etPhone.isValidPhone()) {
            shortToast(this, getString(R.string.info_invalid_phone))
            return
        }

        updateProfile()
    }

    private fun navigateToHomeActivity() {
        val intent = Intent(
            applicationContext,
            MainActivity::class.java
        )
        // Forwards the URI this activity was started with, so MainActivity receives the same data.
        intent.data = getIntent().data
        startActivity(intent)
    }

    private fun setControls() {
        val flError = findViewById<FrameLayout>(R.id.errorLayout)
        // One shared listener: focusing any of these five fields hides the error layout. The
        // extension field is not given it.
        val listener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                flError.visibility = View.GONE
            }
        }

        findViewById<TextInputEditText>(R.id.etFirstName).onFocusChangeListener = listener
        findViewById<TextInputEditText>(R.id.etLastName).onFocusChangeListener = listener
        findViewById<MaskedEditText>(R.id.etPhoneNumber).onFocusChangeListener = listener
        findViewById<TextInputEditText>(R.id.etCompany).onFocusChangeListener = listener
        findViewById<TextInputEditText>(R.id.etTitle).onFocusChangeListener = listener

        findViewById<Button>(R.id.btLogout).setOnClickListener {
            thisApp.patientInfo?.clearPatientData()
            clearUserData()
            val intent = Intent(this, LoginActivity::class.java)
            // These flags drop the existing back stack, so Back cannot return to this profile
            // screen after logout.
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        }

        findViewById<Button>(R.id.btNext).setOnClickListener {

            // This is null until the observer in loadContent has received a user, so a tap before
            // then shows only an error toast.
            val isUserSSO = viewModel.user.value?.isSSO
            if (isUserSSO == null) {
                shortToast(this, getString(R.string.info_something_went_wrong))
                return@setOnClickListener
            }

            if (isUserSSO) {
                loginSSOUser()
            } else {
                loginNonSSOUser()
            }
        }

        findViewById<Button>(R.id.btSkip).setOnClickListener {
            viewModel.markUserAsSkip()
            // finish is not called here, so this screen stays on the back stack, unlike the
            // success path in updateProfile.
            navigateToHomeActivity()
        }
    }

    private fun showLoading(show: Boolean) {
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = (if (show) View.VISIBLE else View.GONE)
    }

    private fun updateProfile() {
        val firstName = findViewById<TextInputEditText>(R.id.etFirstName).text.toString()
        val lastName = findViewById<TextInputEditText>(R.id.etLastName).text.toString()
        // Takes the phone without the mask's formatting characters.
        val phone = findViewById<MaskedEditText>(R.id.etPhoneNumber).unMaskedText
        val ext = findViewById<TextInputEditText>(R.id.etPhoneExtension).text.toString()
        val company = findViewById<TextInputEditText>(R.id.etCompany).text.toString()
        val title = findViewById<TextInputEditText>(R.id.etTitle).text.toString()

        viewModel
            .updateUserProfile(firstName, lastName, phone, ext, company, title).observe(this) {
                when (it) {
                    is Resource.Loading -> {
                        showLoading(true)
                    }
                    is Resource.Success -> {
                        viewModel.markUserAsSkip()
                        showLoading(false)
                        navigateToHomeActivity()
                        finish()
                    }
                    is Resource.Error -> {
                        showLoading(false)
                        shortToast(this, getString(R.string.info_something_went_wrong))
                    }
                    else -> {}
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_info)
        setSupportActionBar(findViewById(R.id.toolbar))

        loadContent()
        setControls()
    }

    override fun onPause() {
        super.onPause()
        // Hides the soft keyboard whenever the screen leaves the foreground, for example when
        // MainActivity opens.
        hideKeyboard()
    }
}
