/*
 * Checks whether a RouterScheme's action starts with the alarm action host.
 */
@file:JvmName("NotificationManagerUtilsKt")

package com.rentevio.android.utils

/**
 * 判断是否为闹钟
 */
fun RouterScheme.isAlarmAction(): Boolean {
    return action.startsWith(RouterScheme.genActionHost(NotificationManagerUtils.ALARM_ACTION))
}
