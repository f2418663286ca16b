/*
 * Pairs a display label with its text value and a Type tag naming which patient detail the pair
 * carries.
 */
package com.synelio.selfschedule.ui.referral.models

data class SummaryItem(val label: String, val value: String, val type: Type) {
    enum class Type {
        NAME,
        PHONE,
        ADDRESS,
        ASSESSMENT_DATE,
        ASSESSMENT_TIME,
        DATE_OF_BIRTH,
        LAST_OF_SSN,
        MEDICATIONS
    }
}
