/*
 * String helpers: a percentage label, and a length that counts characters above ASCII double.
 */
package com.rentevio.android.nim.uikit.common.util.string;

import java.util.Locale;

/** Text helpers of the chat screens. */
public final class StringUtil {

    private StringUtil() {
    }

    /** A fraction from 0 to 1 as a whole percentage, such as "42%". */
    public static String getPercentString(float fraction) {
        // Fractions outside 0 to 1 are not clamped, so 1.5 gives 150%.
        return String.format(Locale.US, "%d%%", Math.round(fraction * 100));
    }

    /** The text's length counting each character beyond ASCII (such as Chinese) as two. */
    public static int counterChars(String text) {
        if (text == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            // Each UTF-16 char is counted on its own, so a character stored as two surrogate chars
            // counts 4.
            count += text.charAt(i) > 0x7f ? 2 : 1;
        }
        return count;
    }
}
