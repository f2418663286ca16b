/*
 * Parses a server date-time string with serverDateFormat into a Date, and returns null for a null,
 * empty or unparseable string instead of throwing.
 */
package com.synelio.selfschedule.tools

import java.text.ParseException
import java.util.Date

object AppDateUtils {

    fun convertStringToDate(date: String?): Date? {
        if (date.isNullOrEmpty()) {
            return null
        }
        return try {
            serverDateFormat().parse(date)
        } catch (e: ParseException) {
            null
        }
    }
}
