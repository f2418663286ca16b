package com.synelio.selfschedule.data.models.local

// An address suggestion: its text is what the address field shows once it is picked
class Address(val id: String?, primary: CharSequence?, secondary: CharSequence?) {
    val subLocality: CharSequence? = primary
    val locality: CharSequence? = secondary

    override fun toString() = listOfNotNull(subLocality, locality).joinToString(", ")
}
