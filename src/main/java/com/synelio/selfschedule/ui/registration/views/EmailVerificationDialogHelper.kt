/*
 * Shows a dialog telling the user that a verification email was sent to the given address, with a
 * dismiss button and a resend button. show() inflates the layout, then initView caches the button
 * and progress-bar views, and setControls wires their clicks before the dialog is built. Resend
 * launches a coroutine that swaps the button for a spinner during the request and starts a
 * 10-second countdown on success. While the timer field is non-null, further resends are ignored.
 * The context must also be a LifecycleOwner.
 */
package com.synelio.selfschedule.ui.registration.views

import android.content.Context
import android.os.CountDownTimer
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.synelio.selfschedule.R
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.data.sources.remote.config.RestClient
import com.synelio.selfschedule.tools.fromHtml
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EmailVerificationDialogHelper(private val context: Context, private val email: String) {
    private var dialog: AlertDialog? = null

    private var tvPositiveBtn: TextView? = null
    private var tvNegativeBtn: TextView? = null
    private var progressBar: ProgressBar? = null
    /**
     * Set when a countdown starts and cleared in onFinish; its presence is what gates resend
     * clicks.
     */
    private var timer: CountDownTimer? = null

    private fun displayLeftTime(millisUntilFinished: Long) {
        // Less than a second left: keep the current label until onFinish
        if (millisUntilFinished < 1000)
            return

        // Integer division truncates, e.g. 8700 ms remaining shows 8.
        val seconds = millisUntilFinished / 1000

        tvNegativeBtn?.text = context.getString(
            R.string.register_email_sent_alert_dialog_negative_btn_text_lockdown,
            seconds.toString()
        )
        tvNegativeBtn?.setTextColor(ContextCompat.getColor(context, R.color.grey))
    }

    private fun displayResendButton() {
        tvNegativeBtn?.text = context.getString(R.string.register_email_sent_alert_dialog_negative_btn_text)
        tvNegativeBtn?.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
    }

    private fun getDialogMessage(): Spanned {
        // The email is the format argument, and the result is parsed as HTML so markup in the
        // string resource is rendered.
        val message =
            String.format(
                Locale.getDefault(),
                context.getString(R.string.register_email_sent_alert_dialog_message),
                email
            )

        return message.fromHtml()
    }

    private fun initView(view: View) {
        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = context.getString(R.string.register_email_sent_alert_dialog_title)

        val tvMessage = view.findViewById<TextView>(R.id.tvMessage)
        tvMessage.text = getDialogMessage()

        tvPositiveBtn = view.findViewById(R.id.tvPositiveBtn)
        tvPositiveBtn?.text = context.getString(R.string.register_email_sent_alert_dialog_positive_btn_text)

        tvNegativeBtn = view.findViewById(R.id.tvNegativeBtn)
        tvNegativeBtn?.text = context.getString(R.string.register_email_sent_alert_dialog_negative_btn_text)

        progressBar = view.findViewById(R.id.progressBar)
    }

    // Resending is allowed only while no countdown is running
    private fun isValidAction(): Boolean {
        return timer == null
    }

    private fun resendEmailVerification() {
        (context as LifecycleOwner).lifecycleScope.launch(Dispatchers.Main) {
            showLoading(true)

            // await suspends the coroutine without blocking the main thread.
            val result = RestClient.API_SERVICE.postResendVerificationEmailAsync(email).await()

            when (result) {
                is Resource.Error -> {
                    showLoading(false)

                    result.handleError(context)
                }

                is Resource.Success -> {
                    showLoading(false)

                    // Only a successful request starts the countdown; after an error, the button
                    // can be tapped again at once.
                    startTimer()
                }

                else -> {}
            }
        }
    }

    private fun setControls() {
        tvPositiveBtn?.setOnClickListener {
            dialog?.dismiss()
        }

        tvNegativeBtn?.setOnClickListener {
            if (!isValidAction())
                return@setOnClickListener

            resendEmailVerification()
        }
    }

    private fun showLoading(show: Boolean) {
        if (show) {
            progressBar?.visibility = View.VISIBLE
            // INVISIBLE keeps the button's space in the layout, and disabling it blocks repeat
            // taps during the request, which isValidAction alone would not.
            tvNegativeBtn?.visibility = View.INVISIBLE
            tvNegativeBtn?.isEnabled = false

            return
        }

        progressBar?.visibility = View.GONE
        tvNegativeBtn?.visibility = View.VISIBLE
        tvNegativeBtn?.isEnabled = true
    }

    private fun startTimer() {
        // 10000 ms in 1000 ms steps, so the first tick shows about 10 and the label counts down
        // from there.
        timer = object : CountDownTimer(10000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                displayLeftTime(millisUntilFinished)
            }

            override fun onFinish() {
                // Cleared before relabeling so the next tap passes isValidAction.
                timer = null

                displayResendButton()
            }
        }
        timer?.start()
    }

    fun show() {
        // An empty email means no dialog is shown at all.
        if (email.isEmpty())
            return

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated without a parent because the dialog supplies the container through setView.
        val view = inflater.inflate(R.layout.dialog_email_verification, null)
        initView(view)

        setControls()

        // Kept so the positive button can dismiss it.
        dialog = AlertDialog.Builder(context)
            .setView(view)
            .show()
    }
}
