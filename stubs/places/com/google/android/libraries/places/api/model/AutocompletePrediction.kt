// Stand-in for the Google Places client (com.google.android.libraries.places:places): it needs Google's
// server and an API key, and only versions far newer than this toolchain are served.
package com.google.android.libraries.places.api.model

import android.text.SpannableString
import android.text.Spanned
import android.text.style.CharacterStyle

/**
 * One suggestion: the full text is primary + separator + secondary (secondary starting at secondaryOffset);
 * [matchStart, matchEnd) is the part of the full text that matched the query.
 */
class AutocompletePrediction internal constructor(
    val placeId: String,
    private val primary: String,
    private val secondary: String,
    private val secondaryOffset: Int,
    private val matchStart: Int,
    private val matchEnd: Int
) {
    fun getPrimaryText(style: CharacterStyle?): SpannableString = styled(primary, 0, style)

    fun getSecondaryText(style: CharacterStyle?): SpannableString = styled(secondary, secondaryOffset, style)

    /**
     * Styles one matched range only, where Places predictions may list several matches.
     */
    private fun styled(text: String, offset: Int, style: CharacterStyle?): SpannableString {
        val result = SpannableString(text)
        val start = maxOf(matchStart - offset, 0)
        val end = minOf(matchEnd - offset, text.length)
        if (style != null && start < end) {
            result.setSpan(style, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return result
    }
}
