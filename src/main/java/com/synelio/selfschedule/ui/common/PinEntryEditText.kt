/*
 * A numeric, password-style field whose LengthFilter caps the input at PIN_LENGTH characters.
 * Because init runs after the superclass has applied the XML attributes, these settings replace
 * any inputType or filters set there. getText is narrowed to a non-null Editable, so callers can
 * read it without null checks.
 */
package com.synelio.selfschedule.ui.common

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

// An EditText for a four-digit PIN: digits only, hidden, at most four
class PinEntryEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    init {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        filters = arrayOf(InputFilter.LengthFilter(PIN_LENGTH))
    }

    override fun getText(): Editable = super.getText()!!

    companion object {
        const val PIN_LENGTH = 4
    }
}
