/*
 * Formats epoch milliseconds as text using a SimpleDateFormat pattern given by the caller.
 */
package com.rentevio.android.nim.uikit.common.util.sys;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Time formatting. */
public final class TimeUtil {

    private TimeUtil() {
    }

    /** The time in milliseconds in the SimpleDateFormat pattern, in the default time zone. */
    public static String getDateTimeString(long milliseconds, String format) {
        // A new formatter is built on each call, so no SimpleDateFormat state is shared between
        // threads. An invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(milliseconds));
    }
}
