/*
 * Schedules and cancels wake-up alarms that start a service through a PendingIntent. Both public
 * methods build the intent with genIntent, so a cancel only reaches the alarm when reqCode, action
 * and params give an intent equal to the one used to set it. Failures are printed and swallowed,
 * leaving callers no signal.
 */
package com.rentevio.android.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import java.io.Serializable
import java.net.URLEncoder

object AlarmTimerUtils {

    fun setAlarmTimer(context: Context, reqCode: Int, timer: Long, action: String, param: Map<String, Serializable>?) {
        try {
            val sender = PendingIntent.getService(context, reqCode, genIntent(action, param), CompatibleUtils.getPendingIntentFlag())
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Uses the most exact call available: idle-exempt exact alarms from API 23, an
            // alarm-clock entry on 21 and 22, setExact on 19 and 20, else plain set; timer is
            // wall-clock milliseconds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timer, sender)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                am.setAlarmClock(AlarmManager.AlarmClockInfo(timer, sender), sender)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                am.setExact(AlarmManager.RTC_WAKEUP, timer, sender)
            } else {
                am.set(AlarmManager.RTC_WAKEUP, timer, sender)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun cancelAlarmTimer(context: Context, reqCode: Int, action: String, param: Map<String, Serializable>?) {
        try {
            val sender = PendingIntent.getService(context, reqCode, genIntent(action, param), CompatibleUtils.getPendingIntentFlag())
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            am.cancel(sender)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun genIntent(action: String, param: Map<String, Serializable>?): Intent {
        val intent = Intent()
        intent.action = action
        val sb = StringBuilder()
        if (param != null) {
            val keys = param.keys
            for (k in keys) {
                val v = param[k]
                if (sb.isNotEmpty()) {
                    sb.append("&")
                }
                sb.append(k)
                sb.append("=")
                // Each value is turned into JSON and then URL-encoded, so {id=5, name="a b"} gives
                // id=5&name=%22a+b%22; map key order shapes the string and so whether a later
                // cancel matches.
                sb.append(URLEncoder.encode(GsonUtils.getInstance().toJson(v), "UTF-8"))
            }
        }
        // With null or empty params the URI ends in a bare question mark.
        intent.data = Uri.parse(RouterScheme.genActionHost(action) + "?" + sb)
        sb.setLength(0)
        return intent
    }

}
