/*
 * Checks that numberIsValid accepts ten digits and rejects ten characters that include a plus sign
 * or dots.
 */
package com.synelio.selfschedule.tools

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PhoneFormatterTest {

    @Test
    fun tenDigitsAreAPhoneNumberAndOtherCharactersAreNot() {
        assertTrue(PhoneFormatter.numberIsValid("2125550123"))
        assertFalse(PhoneFormatter.numberIsValid("+212555012"))
        assertFalse(PhoneFormatter.numberIsValid("212.555.01"))
    }
}
