/*
 * Robolectric unit checks of CheckingUtils' phone, password and URL validators, each with accepted
 * and rejected examples.
 */
package com.rentevio.android.utils

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The input rules that sign-up, login, mobile and password changes and the cover checks rest on. */
@RunWith(RobolectricTestRunner::class)
class CheckingUtilsTest {

    @Test
    fun phoneNumberIsElevenDigitsStartingWithOneThenNonZero() {
        assertTrue(CheckingUtils.isValidPhoneNumber("13812345678"))
        // The second digit is 0, so it is rejected though the length is right.
        assertFalse(CheckingUtils.isValidPhoneNumber("10812345678"))
        // Ten digits, one short.
        assertFalse(CheckingUtils.isValidPhoneNumber("1381234567"))
        // Starts with 2 instead of 1.
        assertFalse(CheckingUtils.isValidPhoneNumber("23812345678"))
    }

    @Test
    fun passwordNeedsEightToSixteenCharactersOfTwoKinds() {
        assertTrue(CheckingUtils.isValidPassword("abcd1234"))
        // Eight letters, but only one kind of character.
        assertFalse(CheckingUtils.isValidPassword("abcdefgh"))
        // Two kinds, but only six characters.
        assertFalse(CheckingUtils.isValidPassword("abc123"))
        // Seventeen characters, one over the limit.
        assertFalse(CheckingUtils.isValidPassword("abcd1234abcd12345"))
    }

    @Test
    fun urlCheckTakesWebAddressesAndNull() {
        assertTrue(CheckingUtils.isUrl("https://example.com/cover.png"))
        assertFalse(CheckingUtils.isUrl("not a url"))
        // Null gives false rather than throwing.
        assertFalse(CheckingUtils.isUrl(null))
    }
}
