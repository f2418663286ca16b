// Stand-in for com.vicmikhailau.maskededittext.MaskedEditText (com.vicmikhailau:MaskedEditText): not served.
// An EditText that lays the digits typed or set into its app:mask ('#' = a digit, other characters literal);
// unMaskedText gives the digits back.
package com.vicmikhailau.maskededittext

import android.content.Context
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class MaskedEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    private val mask: String? = readMask(context, attrs)
    private var formatting = false

    val unMaskedText: String?
        get() = text?.filter { it.isDigit() }?.toString()

    init {
        if (mask != null) {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable) {
                    applyMask(s)
                }
            })
            text?.let { applyMask(it) }
        }
    }

    private fun applyMask(s: Editable) {
        val mask = mask ?: return
        if (formatting) return
        val digitsBeforeCursor = s.subSequence(0, maxOf(Selection.getSelectionEnd(s), 0)).count { it.isDigit() }
        val digits = s.filter { it.isDigit() }
        val masked = StringBuilder()
        var cursor = 0
        var used = 0
        for (c in mask) {
            if (used == digits.length) break
            if (c == '#') masked.append(digits[used++]) else masked.append(c)
            if (used <= digitsBeforeCursor) cursor = masked.length
        }
        if (masked.toString() != s.toString()) {
            formatting = true
            s.replace(0, s.length, masked)
            formatting = false
        }
        if (Selection.getSelectionEnd(s) >= 0) Selection.setSelection(s, minOf(cursor, s.length))
    }

    companion object {
        private fun readMask(context: Context, attrs: AttributeSet?): String? {
            val attrId = context.resources.getIdentifier("mask", "attr", context.packageName)
            if (attrs == null || attrId == 0) return null
            val values = context.obtainStyledAttributes(attrs, intArrayOf(attrId))
            try {
                return values.getString(0)?.takeIf { it.isNotEmpty() }
            } finally {
                values.recycle()
            }
        }
    }
}
