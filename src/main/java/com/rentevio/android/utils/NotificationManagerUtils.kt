/*
 * Posts and cancels system notifications and schedules delayed register reminders. The private
 * notify and cancel look up NotificationManager on a context, the application instance by default,
 * and key each notification by tag plus id. Each notifyRegister function has a cancelRegister
 * partner that passes the same alarm id, action and params builder to AlarmTimerUtils.
 * notifyMessage builds a notification that opens NotificationActivity when tapped.
 */
package com.rentevio.android.utils

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import com.rentevio.android.R
import com.rentevio.android.ui.activity.NotificationActivity
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.service.AlarmService
import java.io.Serializable

object NotificationManagerUtils {

    /**
     * Notifications built by notifyMessage are posted on this channel id.
     */
    const val CHANNEL_ID = "com.rentevio.android.im"

    fun notifyPush(notification: Notification?) {
        // Push and download notifications both use id 1 but different tags, so posting one does
        // not replace the other.
        notify(tag = "operate_push", id = 1, notification = notification)
    }

    fun cancelPush() {
        cancel(tag = "operate_push", id = 1)
    }

    fun notifyDownloading(notification: Notification?) {
        notify(tag = "operate_downloading", id = 1, notification = notification)
    }

    fun cancelDownloading() {
        cancel(tag = "operate_downloading", id = 1)
    }

    /**
     * Alarm ids 1 to 6 keep the six reminders apart. This delay is 3 × 60 × 1000 = 180000 ms after
     * now.
     */
    fun notifyRegister3Min() {
        notifyRegister(
            1,
            System.currentTimeMillis() + 3 * 60 * 1000,
            ALARM_ACTION,
            registerParams3Min()
        )
    }

    /**
     * Passes the same alarm id, action and freshly rebuilt params as notifyRegister3Min.
     */
    fun cancelRegister3Min() {
        cancelRegister(1, ALARM_ACTION, registerParams3Min())
    }

    private fun registerParams3Min(): HashMap<String, Serializable> {
        return registerParams(type = "notify_message", title = "你有一条环岛漫游邀请", content = "完成注册即刻登陆新世界>>", id = 1)
    }

    fun notifyRegister30Min() {
        notifyRegister(
            2,
            System.currentTimeMillis() + 30 * 60 * 1000,
            ALARM_ACTION,
            registerParams30Min()
        )
    }

    fun cancelRegister30Min() {
        cancelRegister(2, ALARM_ACTION, registerParams30Min())
    }

    private fun registerParams30Min(): HashMap<String, Serializable> {
        return registerParams(type = "notify_message", title = "戳我，新世界在等你！", content = "", id = 2)
    }

    fun notifyRegister2Hour() {
        // The delay is 120 × 60 × 1000 = 7200000 ms, two hours.
        notifyRegister(
            3,
            System.currentTimeMillis() + 120 * 60 * 1000,
            ALARM_ACTION,
            registerParams2Hour()
        )
    }

    fun cancelRegister2Hour() {
        cancelRegister(3, ALARM_ACTION, registerParams2Hour())
    }

    private fun registerParams2Hour(): HashMap<String, Serializable> {
        return registerParams(
            type = "notify_message",
            title = "世界因你而不同>>",
            content = "注册登陆如遇到任何问题请全网联系岛App进行反馈，感恩有你：）",
            id = 3
        )
    }

    fun notifyRegister12Hour() {
        notifyRegister(
            4,
            System.currentTimeMillis() + 720 * 60 * 1000,
            ALARM_ACTION,
            registerParams12Hour()
        )
    }

    fun cancelRegister12Hour() {
        cancelRegister(4, ALARM_ACTION, registerParams12Hour())
    }

    /**
     * Unlike the other reminders, this one sets type to badgerCount.
     */
    private fun registerParams12Hour(): HashMap<String, Serializable> {
        return registerParams(
            type = "badgerCount",
            title = "世界因你而不同>>",
            content = "注册登陆如遇到任何问题请全网联系岛App进行反馈，感恩有你：）",
            id = 4
        )
    }

    fun notifyRegister24Hour() {
        // 24 × 60 × 60 × 1000 = 86400000 is computed in Int and fits. The 48-hour product,
        // 172800000, also fits before it is added to the Long time.
        notifyRegister(
            5,
            System.currentTimeMillis() + 24 * 60 * 60 * 1000,
            ALARM_ACTION,
            registerParams24Hour()
        )
    }

    fun cancelRegister24Hour() {
        cancelRegister(5, ALARM_ACTION, registerParams24Hour())
    }

    private fun registerParams24Hour(): HashMap<String, Serializable> {
        return registerParams(
            type = "notify_message",
            title = "戳我，就等你了>>",
            content = "注册登陆如遇到任何问题请全网联系岛App进行反馈，感恩有你：）",
            id = 5
        )
    }

    fun notifyRegister48Hour() {
        notifyRegister(
            6,
            System.currentTimeMillis() + 48 * 60 * 60 * 1000,
            ALARM_ACTION,
            registerParams48Hour()
        )
    }

    fun cancelRegister48Hour() {
        cancelRegister(6, ALARM_ACTION, registerParams48Hour())
    }

    private fun registerParams48Hour(): HashMap<String, Serializable> {
        return registerParams(
            type = "notify_message",
            title = "戳我，813个声音聚会都在等你>>",
            content = "不注册留着岛你是要当卧底吗！进来。",
            id = 6
        )
    }

    private fun notifyRegister(
        alarmId: Int,
        time: Long,
        action: String,
        map: Map<String, Serializable>
    ) {
        AlarmTimerUtils.setAlarmTimer(
            IslandApplication.instance.applicationContext,
            alarmId,
            time, action, map
        )
    }

    private fun cancelRegister(
        alarmId: Int,
        action: String,
        map: Map<String, Serializable>
    ) {
        AlarmTimerUtils.cancelAlarmTimer(
            IslandApplication.instance.applicationContext,
            alarmId,
            action, map
        )
    }

    /**
     * Wraps one AlarmService.Params in a map under the key "params". action defaults to an empty
     * string and from defaults to a fixed label.
     */
    private fun registerParams(
        type: String = "notify_message",
        title: String,
        content: String,
        action: String = "",
        from: String = "其他",
        id: Int
    ): HashMap<String, Serializable> {
        val map: HashMap<String, Serializable> = HashMap()
        val pushObj = AlarmService.Params()
        pushObj.type = type
        pushObj.title = title
        pushObj.content = content
        pushObj.action = action
        pushObj.from = from
        pushObj.id = id
        map["params"] = pushObj
        return map
    }

    /**
     * The notification is posted under tag operate_message with the caller's id, so cancelMessage
     * with the same id removes it. A later call with the same id replaces it.
     */
    fun notifyMessage(
        context: Context = IslandApplication.instance,
        title: String,
        content: String,
        action: String = "",
        from: String = "",
        id: Int
    ) {
        val activityIntent = NotificationActivity.newIntent(
            appContext = context,
            params = NotificationActivity.Params().apply {
                this.pushTitle = title
                this.pushContent = content
                this.action = action
                this.from = from
            }
        )
        val time = System.currentTimeMillis()
        // The current time, cut to Int, is the request code. Calls made in different milliseconds
        // get different request codes, so their PendingIntents are kept apart. Flags come from
        // CompatibleUtils.
        val pendingIntent = PendingIntent.getActivity(
            context,
            time.toInt(),
            activityIntent,
            CompatibleUtils.getPendingIntentFlag()
        )
        // Auto-cancel removes the notification when it is tapped. DEFAULT_ALL asks for the default
        // sound, vibration and lights.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setAutoCancel(true)
            .setContentTitle(title)
            .setContentText(content)
            .setWhen(time)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources,
                    R.mipmap.ic_launcher
                )
            )
            .setDefaults(Notification.DEFAULT_ALL)
            .setContentIntent(pendingIntent)
            .build()
        notify(
            context = context,
            tag = "operate_message",
            id = id,
            notification = notification
        )
    }

    fun cancelMessage(id: Int) {
        cancel(tag = "operate_message", id = id)
    }

    const val ALARM_ACTION = "ALARM_ACTION"

    private fun notify(
        context: Context = IslandApplication.instance,
        tag: String,
        id: Int,
        notification: Notification?
    ) {
        // A null notification is ignored, so notifyPush and notifyDownloading accept null without
        // posting.
        if (notification == null) return
        val notificationMgr =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationMgr.notify(tag, id, notification)
    }

    private fun cancel(
        context: Context = IslandApplication.instance,
        tag: String,
        id: Int
    ) {
        val notificationMgr =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Removes only the notification posted with this exact tag and id.
        notificationMgr.cancel(tag, id)
    }
}
