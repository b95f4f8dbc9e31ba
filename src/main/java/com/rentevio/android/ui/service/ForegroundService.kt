/*
 * Keeps the process in the foreground with a notification that shows the current club room name.
 * onCreate promotes the service with a notification built once. onStartCommand marks the service
 * live, and onDestroy clears that flag and removes the notification. serviceIsLive lives in the
 * companion object, so other code can read it without a service reference. It turns true on the
 * first start command, not on creation.
 */
package com.rentevio.android.ui.service

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.rentevio.android.R
import com.rentevio.android.ui.activity.NotificationActivity
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.module.club.manager.ClubRoomManager
import com.rentevio.android.utils.CompatibleUtils

class ForegroundService : Service() {

    companion object {
        private const val NOTIFICATION_ID = 1000

        var serviceIsLive: Boolean = false

    }

    override fun onCreate() {
        super.onCreate()
        // startForeground runs once per service instance, so the room name in the content text is
        // the one current at creation and is not refreshed later.
        startForeground(NOTIFICATION_ID, createForegroundNotification())
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        serviceIsLive = true
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        serviceIsLive = false
        stopForeground(true)
        super.onDestroy()
    }

    private fun createForegroundNotification(): Notification {
        val now: Long = System.currentTimeMillis()
        val context: Context = this
        // The channel id must name a channel registered with the system for the notification to
        // appear on Android 8.0 and later.
        val builder = NotificationCompat.Builder(context, "com.rentevio.android.im")

        builder.setSmallIcon(R.mipmap.ic_launcher)
        builder.setLargeIcon(BitmapFactory.decodeResource(IslandApplication.instance.resources,
            R.mipmap.ic_launcher))
        builder.setContentTitle("语聊房间")
        builder.setContentText(ClubRoomManager.instance.clubRoom?.name.toString())
        builder.setWhen(now)
        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS)
        builder.priority = NotificationCompat.PRIORITY_MAX
        builder.setContentIntent(
            PendingIntent.getActivity(
                context,
                now.toInt(),
                NotificationActivity.newIntent(context,
                    NotificationActivity.Params()),
                CompatibleUtils.getPendingIntentFlag()))

        val notification = builder.build()
        return notification
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
