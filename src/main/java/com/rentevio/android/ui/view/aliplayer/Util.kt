/*
 * Formats player times for display with a StringBuilder and Formatter the caller owns, so repeated
 * calls allocate no builder of their own.
 */
package com.rentevio.android.ui.view.aliplayer

import java.util.Formatter

/**
 * Player helpers.
 */
object Util {

    /**
     * A time in milliseconds as "mm:ss", or "h:mm:ss" from an hour up, rounded to the nearest
     * second: 75_400 gives "01:15", 3_725_000 gives "1:02:05". An unknown time (C.TIME_UNSET)
     * counts as 0 and a negative one keeps its sign. The builder is cleared and reused.
     */
    @JvmStatic
    fun getStringForTime(builder: StringBuilder, formatter: Formatter, timeMs: Long): String {
        val time = if (timeMs == C.TIME_UNSET) 0 else timeMs
        val prefix = if (time < 0) "-" else ""
        // Adding 500 before the integer division rounds the magnitude to the nearest second, with
        // halves rounding up. 1_499 ms gives 1 s, 1_500 ms gives 2 s, and -1_600 ms gives
        // "-00:02".
        val totalSeconds = (Math.abs(time) + 500) / 1000
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600
        // The formatter must write into this builder. Clearing the builder first makes the
        // returned text hold only this time.
        builder.setLength(0)
        return if (hours > 0) {
            formatter.format("%s%d:%02d:%02d", prefix, hours, minutes, seconds).toString()
        } else {
            formatter.format("%s%02d:%02d", prefix, minutes, seconds).toString()
        }
    }
}
