/*
 * Picks PendingIntent flags by API level: on Android S and later, FLAG_MUTABLE when asked for and
 * FLAG_IMMUTABLE otherwise; on older releases, FLAG_UPDATE_CURRENT whatever mutable is.
 */
package com.rentevio.android.utils

import android.app.PendingIntent

object CompatibleUtils {
    fun getPendingIntentFlag(mutable: Boolean = false): Int {
        return if (mutable && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
    }
}
