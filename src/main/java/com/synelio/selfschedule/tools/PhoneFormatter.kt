/*
 * Turns phone strings into the "(XXX) XXX-XXXX" shape, keeping a leading "1 " prefix. It also
 * checks that a string is a ten-digit number, either already in that shape or as bare digits. Both
 * functions use getRawPhone to drop parentheses, spaces and hyphens.
 */
package com.synelio.selfschedule.tools

object PhoneFormatter {

    private fun getRawPhone(phone: String): String {
        return phone.replace("[() -]".toRegex(), "")
    }

    fun getPhoneFormatted(phone: String?): String? {
        phone?.let {
            // Stripping happens only when a ( or - is present; otherwise the input is used exactly
            // as given.
            var raw = if (phone.contains("(") || phone.contains("-")) {
                getRawPhone(phone)
            } else phone

            var result = StringBuilder()
            // A leading 1 becomes a "1 " prefix, so "15551234567" becomes "1 (555) 123-4567".
            if (raw.indexOf("1", 0) == 0) {
                result = StringBuilder(raw.substring(0, 1) + " ")
                raw = raw.substring(1)
            }

            for ((index, digit) in raw.withIndex()) {
                when (index) {
                    0 -> result.append("(").append(digit)
                    2 -> result.append(digit).append(")")
                    3 -> result.append(" ").append(digit)
                    6 -> result.append("-").append(digit)
                    // Characters past index 10 match no branch and are dropped.
                    1, 4, 5, 7, 8, 9, 10 -> result.append(digit)
                }
            }

            return result.toString()
        }

        return null
    }

    fun numberIsValid(phone: String?): Boolean {
        if (phone == null || phone.isEmpty()) {
            return false
        }

        if (phone.contains("(") || phone.contains("-")) {
            // Number has formatting
            return phone.matches(Regex("[(][2-9]\\d{2}[)]\\s[2-9]\\d{2}[-]\\d{4}\$"))
        } else {
            // Number has no formatting. It needs 10 digits, and neither the area code nor the
            // exchange may start with 0 or 1.
            val raw = getRawPhone(phone)
            if (raw.length == 10 && raw.all { it.isDigit() }) {
                // The first digit of the area code and of the exchange must be 2 or more.
                if (raw.substring(0, 1).toInt() >= 2 && raw.substring(3, 4).toInt() >= 2) {
                    return true
                }
            }
        }

        return false
    }

}
