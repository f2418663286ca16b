/*
 * Screen where the user types an email and asks for a password reset link. onCreate sets the
 * layout, then the toolbar, the instruction text and the input listeners. The send button checks
 * the address locally, and only a valid one reaches forgotPassword. forgotPassword gets a LiveData
 * from the view model and, for each Resource state, shows the full-screen loader, a confirmation
 * dialog or the error handling.
 */
package com.synelio.selfschedule.ui.forgot_password

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.synelio.selfschedule.R
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.tools.fromHtml
import com.synelio.selfschedule.tools.isValidEmail
import com.synelio.selfschedule.ui.common.AppAlertDialog
import com.synelio.selfschedule.ui.common.BaseActivity
import com.synelio.selfschedule.ui.common.FullScreenLoader

class ForgotPasswordActivity : BaseActivity() {

    /**
     * Created on first use, so ViewModelProvider runs only after the activity exists; the provider
     * hands back the same instance across configuration changes.
     */
    private val viewModel: ForgotPasswordViewModel by lazy {
        ViewModelProvider(this).get(ForgotPasswordViewModel::class.java)
    }

    /**
     * Reads the field again when called. Each call gets a fresh LiveData and adds a new observer
     * tied to this activity's lifecycle, so repeated taps start repeated requests.
     */
    private fun forgotPassword() {
        val etEmail = findViewById<EditText>(R.id.etEmail)
        viewModel.forgotPassword(etEmail.text.toString())
            .observe(this) {
                when (it) {
                    is Resource.Loading -> FullScreenLoader.showLoadingScreen(this)
                    is Resource.Success -> {
                        // The dialog is shown before the loader is hidden, and its positive button
                        // gets a null action.
                        AppAlertDialog(this).withTitle(getString(R.string.forgot_pass_alert_title))
                            .withMessage(getString(R.string.forgot_pass_alert_message))
                            .withPositiveBtn(getString(R.string.forgot_pass_alert_posButton), null)
                            .show()
                        FullScreenLoader.hideLoadingScreen()
                    }
                    is Resource.Error -> {
                        // The loader is hidden before the Resource's own error handling runs with
                        // this activity as context.
                        FullScreenLoader.hideLoadingScreen()
                        it.handleError(this)
                    }
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the init steps, since each of them looks up views by id.
        setContentView(R.layout.activity_forgot_password)
        initToolbar()
        loadContent()
        setControls()
    }

    //region init
    private fun initToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back))
        }
    }

    private fun loadContent() {
        findViewById<TextView>(R.id.tvForgotPassword).text =
            fromHtml(getString(R.string.forgot_pass_screen_instructions))
    }

    private fun setControls() {
        val etEmail = findViewById<EditText>(R.id.etEmail)
        // Focusing the field again clears any earlier invalid-email message.
        etEmail.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus)
                findViewById<View>(R.id.errorLayout).visibility = View.GONE
        }
        // On Done, an invalid address shows the error and returns true to consume the action. A
        // valid address, or any other action, returns false and falls through to default handling
        // without sending anything.
        etEmail.setOnEditorActionListener { _, actionID, _ ->
            if (actionID == EditorInfo.IME_ACTION_DONE) {
                if (!etEmail.text.toString().isValidEmail()) {
                    findViewById<TextView>(R.id.tvErrorMessage).text = getString(R.string.info_invalid_email)
                    findViewById<View>(R.id.errorLayout).visibility = View.VISIBLE
                    return@setOnEditorActionListener true
                }
            }
            false
        }

        // The request goes out only for an address that passes isValidEmail; otherwise the same
        // error as on the keyboard path is shown.
        findViewById<Button>(R.id.tvSendLink).setOnClickListener {
            if (etEmail.text.toString().isValidEmail()) forgotPassword()
            else {
                findViewById<TextView>(R.id.tvErrorMessage).text = getString(R.string.info_invalid_email)
                findViewById<View>(R.id.errorLayout).visibility = View.VISIBLE
            }
        }
    }
    //endregion

    //region menu/toolbar
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow acts like Back and reports the item as handled.
            android.R.id.home -> onBackPressed()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }
    //endregion
}
