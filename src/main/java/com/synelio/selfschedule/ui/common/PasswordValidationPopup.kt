/*
 * Builds a stand-alone view that lists three password rules (length, a capital letter, a number),
 * each as an icon and a text, and repaints them as the caller reports which rules hold. The
 * constructor inflates the layout, looks up the six child views, fills in their texts and then
 * paints every rule as unmet. The caller then calls updateViews with three booleans whenever the
 * password changes, and the whole view becomes invisible once all three are true. The layout is
 * inflated with no parent, so the caller must attach rootView somewhere before it can be seen.
 */
package com.synelio.selfschedule.ui.common

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.synelio.selfschedule.R
import com.synelio.selfschedule.tools.fromHtml

class PasswordValidationPopup(private val activity: Activity) {

    /**
     * Inflated on first access, which is the first findViewById in initViews. Because the root is
     * null, layout params declared on the XML root are not applied until the view is added to a
     * parent.
     */
    val rootView: View by lazy {
        LayoutInflater.from(activity)
            .inflate(R.layout.password_popup, null)
    }

    /**
     * These view fields are nullable and start as null, so every later use goes through ?. and
     * silently does nothing for a view that was not found.
     */
    private var ivNoOfCharsRule: AppCompatImageView? = null
    private var tvNoOfCharsRule: TextView? = null

    private var ivCapitalLetterRule: AppCompatImageView? = null
    private var tvCapitalLetterRule: TextView? = null

    private var ivOneNumberRule: AppCompatImageView? = null
    private var tvOneNumberRule: TextView? = null

    /**
     * The order matters: initViews must fill the fields before setupTextMessages and updateViews
     * use them, or both calls would find only nulls and change nothing.
     */
    init {
        initViews()
        setupTextMessages()
        updateViews(false,false,false)
    }

    @SuppressLint("InflateParams")
    private fun initViews() {
        ivNoOfCharsRule = rootView.findViewById(R.id.ivNoOfCharsRule)
        tvNoOfCharsRule = rootView.findViewById(R.id.tvNoOfCharsRule)

        ivCapitalLetterRule = rootView.findViewById(R.id.ivCapitalLetterRule)
        tvCapitalLetterRule = rootView.findViewById(R.id.tvCapitalLetterRule)

        ivOneNumberRule = rootView.findViewById(R.id.ivOneNumberRule)
        tvOneNumberRule = rootView.findViewById(R.id.tvOneNumberRule)
    }

    private fun setupTextMessages() {
        // Each rule text is read from resources and passed through the project's fromHtml
        // extension before it is set, so the strings can carry markup.
        tvNoOfCharsRule?.text = activity
            .getString(R.string.register_password_popup_no_of_chars_text)
            .fromHtml()
        tvCapitalLetterRule?.text = activity
            .getString(R.string.register_password_popup_one_capital_letter_text)
            .fromHtml()
        tvOneNumberRule?.text = activity
            .getString(R.string.register_password_popup_one_number_text)
            .fromHtml()
    }

    /**
     * Controls the visibility of the popup and the state of it's criteria fields
     *
     * @param noOfCharsRuleMet If the password has enough characters
     * @param capitalLetterRuleMet if the password has at least 1 capital letter
     * @param oneNumberRuleMet if the password has at least 1 number
     */
    fun updateViews(
        noOfCharsRuleMet: Boolean,
        capitalLetterRuleMet: Boolean,
        oneNumberRuleMet: Boolean
    ) {
        // If all rules are met, make the criteria INVISIBLE
        rootView.visibility =
            if (noOfCharsRuleMet && capitalLetterRuleMet && oneNumberRuleMet)
                // INVISIBLE rather than GONE keeps the popup's space in the layout, so the views
                // around it do not shift. For example, (true, true, false) gives VISIBLE, with the
                // number rule shown red and the other two green.
                View.INVISIBLE
            else
                View.VISIBLE

        // The drawables and colors are looked up again on every call, and the same drawable object
        // is handed to each image view that shows that state.
        val drawableGreenSuccess = ContextCompat.getDrawable(
            activity,
            R.drawable.ic_green_check
        )
        val drawableRedError = ContextCompat.getDrawable(
            activity,
            R.drawable.ic_red_x
        )

        val colorGreen = ContextCompat.getColor(activity, R.color.green)
        val colorRed = ContextCompat.getColor(activity, R.color.registration_password_popup_error_color)

        // Each rule takes its icon and its text color from the same flag, so the icon and the text
        // always agree.
        ivNoOfCharsRule?.setImageDrawable(
            if (noOfCharsRuleMet)
                drawableGreenSuccess
            else
                drawableRedError
        )
        tvNoOfCharsRule?.setTextColor(
            if (noOfCharsRuleMet)
                colorGreen
            else
                colorRed
        )

        ivCapitalLetterRule?.setImageDrawable(
            if (capitalLetterRuleMet)
                drawableGreenSuccess
            else
                drawableRedError
        )
        tvCapitalLetterRule?.setTextColor(
            if (capitalLetterRuleMet)
                colorGreen
            else
                colorRed
        )

        ivOneNumberRule?.setImageDrawable(
            if (oneNumberRuleMet)
                drawableGreenSuccess
            else
                drawableRedError
        )
        tvOneNumberRule?.setTextColor(
            if (oneNumberRuleMet)
                colorGreen
            else
                colorRed
        )
    }
}
