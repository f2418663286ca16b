/*
 * Small extension helpers used by the UI: toasts, HTML spans, input checks, view inflation,
 * colors, dp conversion, the API date format and a soft-keyboard watcher. Several helpers have a
 * top-level twin under its own @JvmName that takes the receiver as an ordinary argument and
 * delegates to the extension. initKeyboardListener adds a global layout listener to the view and
 * ties its removal to a lifecycle owner, so the listener lives only until that owner is destroyed.
 */
package com.synelio.selfschedule.tools

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.vicmikhailau.maskededittext.MaskedEditText
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

fun Context.shortToast(message: String?) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

@JvmName("shortToastIn")
fun shortToast(context: Context, message: String?) = context.shortToast(message)

/**
 * Does nothing when the fragment is not attached, because context is then null.
 */
fun Fragment.shortToast(message: String?) {
    context?.shortToast(message)
}

fun String.fromHtml(): Spanned = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)

@JvmName("fromHtmlOf")
fun fromHtml(html: String): Spanned = html.fromHtml()

fun String.isValidEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()

// At least 8 characters, one capital letter and one digit
fun String.isValidPassword(): Boolean =
    length >= 8 && any { it.isUpperCase() } && any { it.isDigit() }

/**
 * Passes the text without its mask characters to PhoneFormatter.numberIsValid.
 */
fun MaskedEditText.isValidPhone(): Boolean = PhoneFormatter.numberIsValid(unMaskedText)

fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(editable: Editable?) {
            afterTextChanged.invoke(editable.toString())
        }
    })
}

/**
 * Both null and false give 0.
 */
fun Boolean?.toInt(): Int = if (this == true) 1 else 0

/**
 * attachToRoot is false, so the parent only supplies layout params and the caller adds the view
 * itself, as an adapter must.
 */
fun ViewGroup.inflate(@LayoutRes layout: Int): View =
    LayoutInflater.from(context).inflate(layout, this, false)

@ColorInt
fun Context.color(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

@ColorInt
@JvmName("colorOf")
fun color(context: Context, @ColorRes id: Int): Int = context.color(id)

/**
 * For example, 16 dp at a density of 2.0 gives 32 px.
 */
fun Context.convertDpToPixel(dp: Float): Float = dp * resources.displayMetrics.density

fun Drawable.setColorFilter(@ColorInt color: Int) {
    // SRC_ATOP paints the color over the drawable's own pixels and keeps their alpha, which tints
    // the icon.
    colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
}

// The date-time format of the API: ISO 8601 in UTC, e.g. 2020-06-15T14:30:00.000Z
fun serverDateFormat(): SimpleDateFormat =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

// Calls onChange(isOpen) when the soft keyboard opens or closes over the view, until the owner is destroyed
fun initKeyboardListener(owner: LifecycleOwner, view: View, onChange: (Boolean) -> Unit) {
    // Captured by the listener so that onChange fires only when the state flips, not on every
    // layout pass.
    var isOpen = false
    val listener = ViewTreeObserver.OnGlobalLayoutListener {
        val visible = Rect()
        view.getWindowVisibleDisplayFrame(visible)
        val screenHeight = view.rootView.height
        // Counts the keyboard as open when the hidden part is more than 15% of the root height;
        // with a 2000 px root and a visible bottom of 1500, 500 > 300 gives open.
        val open = screenHeight - visible.bottom > screenHeight * 0.15
        if (open != isOpen) {
            isOpen = open
            onChange(open)
        }
    }
    view.viewTreeObserver.addOnGlobalLayoutListener(listener)
    owner.lifecycle.addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                // Removing the listener on ON_DESTROY keeps the view tree from holding the
                // callback after the owner is gone.
                view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
                source.lifecycle.removeObserver(this)
            }
        }
    })
}

/**
 * Uses viewLifecycleOwner, so it must be called after onCreateView, and the listener is dropped
 * when the fragment's view is destroyed rather than the fragment.
 */
fun Fragment.initKeyboardListener(view: View, onChange: (Boolean) -> Unit) =
    initKeyboardListener(viewLifecycleOwner, view, onChange)
