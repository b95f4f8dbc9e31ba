package com.rentevio.android.utils

import org.junit.Assert.assertEquals
import org.junit.Test

/** The profile and feed colours the gateway gives as numbers, as colour strings. */
class ColorUtilsTest {

    @Test
    fun colourStringIsPaddedToRgbOrArgb() {
        assertEquals("#00FF00", ColorUtils.longToColorString(0xFF00L))
        assertEquals("#0F123456", ColorUtils.longToColorString(0x0F123456L))
    }
}
