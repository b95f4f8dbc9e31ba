/*
 * Turns custom notifications from the NIM SDK into app events or Android system notifications,
 * chosen by the "notiType" field of the JSON content. Type "1" only posts an unread-count refresh
 * on EventBus. Type "2" builds a notification from the push payload's alert map. Type "3" parses
 * an invite-room Message, loads the room, and then posts an in-app event or a notification
 * depending on whether the app is in the background. Any other type, or content without
 * "notiType", is dropped, and any exception thrown while parsing or building is caught and only
 * printed.
 */
package com.rentevio.android.nim.observer

import android.app.PendingIntent
import android.content.Context
import android.graphics.BitmapFactory

import androidx.core.app.NotificationCompat

import com.rentevio.android.R
import com.rentevio.android.http.exception.ApiException
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.ui.activity.NotificationActivity
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.module.message.model.Message
import com.rentevio.android.ui.mvp.ClubRoomPresenter
import com.rentevio.android.utils.AppUtils
import com.rentevio.android.utils.CompatibleUtils
import com.rentevio.android.utils.GsonUtils
import com.rentevio.android.utils.LogUtils
import com.rentevio.android.utils.NotificationManagerUtils
import com.rentevio.android.utils.RouterScheme
import com.rentevio.android.utils.ToastUtil
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.model.CustomNotification

import java.util.Calendar
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * 自定义通知观察者
 */
object CustomNotificationObserver : Observer<CustomNotification> {

    private val timeInMillis = Calendar.getInstance(Locale.CHINA).timeInMillis

    /**
     * Runs once for each custom notification the SDK delivers; the same stateless object serves
     * every call.
     */
    override fun onEvent(customNotification: CustomNotification?) {
        customNotification ?: return
        LogUtils.i("PUSH：${customNotification.content}")
        try {
            // The returns inside this inline also block leave onEvent itself, so a missing
            // notiType or type "1" ends handling here.
            val jsonObject = JSONObject(customNotification.content).also {
                val notiType = it.opt("notiType")?.toString() ?: return
                if (notiType == "1") {
                    EventBus.getDefault().post(EventModel(EventCode.GetUnreadCount))
                    return
                }
            }

            // notiType is known to be present at this point, because the also block returned when
            // opt gave null.
            val notiType = jsonObject.opt("notiType").toString()
            val payloadMap = if (notiType == "2") {
                // For type "2" the title and body come from pushPayload["apsField"]["alert"]; if
                // either level is missing, payloadMap is null and both texts fall back to "".
                val map = customNotification.pushPayload?.get("apsField") as? HashMap<*, *>
                // This is a hard cast, so an alert value that is not a HashMap throws, and the
                // outer catch absorbs it.
                map?.get("alert") as HashMap<*, *>?
            } else {
                if (notiType == "3") {
                    // Type "3" needs a "data" object that Gson can map to a Message, and the
                    // message must be a room invitation; otherwise nothing is shown.
                    val data = jsonObject.optJSONObject("data") ?: return
                    val message = GsonUtils.getInstance().fromJson(data.toString(), Message::class.java)
                        ?: return
                    if (!message.isInviteRoom()) return
                    val clubRoomPresenter = ClubRoomPresenter()
                    // The room is fetched before anything is shown, so the event or notification
                    // appears only if the room request succeeds.
                    clubRoomPresenter.clubRoom(message.room_id, success = {
                        if (!AppUtils.isBackground()) {
                            // While the app is in the foreground the invitation goes to in-app
                            // listeners as MessageAdd, and no system notification is raised.
                            EventBus.getDefault().post(EventModel(EventCode.MessageAdd, message))
                        } else {
                            //消息声音及系统推送通知
                            val title = "${message.from.nickname}邀请你开聊“${message.room_name}”"
                            val content = "语聊房间"
                            val link =
                                RouterScheme.TYPE_CLUB + "?roomId=" + message.room_id
                            // The current millis serve both as the notification time and,
                            // truncated by toInt to its low 32 bits, as the PendingIntent request
                            // code. Different stamps therefore give separate intents instead of
                            // matching an earlier one.
                            val snackId = System.currentTimeMillis()
                            val notification =
                                NotificationCompat.Builder(
                                    IslandApplication.getInstance() as Context,
                                    "com.rentevio.android.im"
                                )
                                    .setAutoCancel(true)//通知有没有点击过，是否可以取消
                                    .setContentTitle(content)//标题
                                    .setContentText(title)//内容
                                    .setWhen(snackId)
                                    .setSmallIcon(R.mipmap.ic_launcher)//小icon
                                    .setLargeIcon(
                                        BitmapFactory.decodeResource(
                                            IslandApplication.getInstance().resources,
                                            R.mipmap.ic_launcher
                                        )
                                    )
                                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                                    .setContentIntent(
                                        PendingIntent.getActivity(
                                            IslandApplication.getInstance() as Context, snackId.toInt(),
                                            NotificationActivity.newIntent(
                                                IslandApplication.getInstance() as Context,
                                                NotificationActivity.Params().apply {
                                                    pushTitle = content//推送过来的通知title或消息类型
                                                    pushContent = title//推送过来的通知内容
                                                    action = link//映射到通知的path
                                                    // The from label and the attached message let
                                                    // NotificationActivity tell an invitation tap apart
                                                    // from a plain push, which sets from to "推送" and
                                                    // attaches no message.
                                                    from = "站外PUSH邀请"
                                                    this.message = message
                                                }
                                            ),
                                            CompatibleUtils.getPendingIntentFlag()
                                        )
                                    )
                                    .build()
                            NotificationManagerUtils.notifyPush(notification)
                        }
                    }, error = {
                        if (it is ApiException) {
                            // Only ApiException failures are shown to the user; other errors from
                            // the room request are ignored.
                            ToastUtil.toast(it.message)
                        }
                    })
                    // Handling of type "3" ends here; the room callbacks run later, outside this
                    // method's flow.
                    return
                } else {
                    return
                }
            }

            // The payload's "title" becomes the notification title and its "body" the notification
            // text, even though the local names are swapped.
            val content = payloadMap?.get("title") as String? ?: ""
            val title = payloadMap?.get("body") as String? ?: ""
            // The tap target comes first from the JSON "action". When that is absent or empty, it
            // falls back to the push payload's "action", and finally to "".
            var link = jsonObject.opt("action")?.toString() ?: ""
            if (link == "") {
                link = customNotification.pushPayload?.get("action") as? String ?: ""
            }

            //消息声音及系统推送通知
            val snackId = System.currentTimeMillis()
            val notification =
                NotificationCompat.Builder(IslandApplication.getInstance() as Context, "com.rentevio.android.im")
                    .setAutoCancel(true)//通知有没有点击过，是否可以取消
                    .setContentTitle(content)//标题
                    .setContentText(title)//内容
                    .setWhen(snackId)
                    .setSmallIcon(R.mipmap.ic_launcher)//小icon
                    .setLargeIcon(
                        BitmapFactory.decodeResource(
                            IslandApplication.getInstance().resources,
                            R.mipmap.ic_launcher
                        )
                    )
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setContentIntent(
                        PendingIntent.getActivity(
                            IslandApplication.getInstance() as Context, snackId.toInt(),
                            NotificationActivity.newIntent(
                                IslandApplication.getInstance() as Context,
                                NotificationActivity.Params().apply {
                                    pushTitle = content//推送过来的通知title或消息类型
                                    pushContent = title//推送过来的通知内容
                                    action = link//映射到通知的path
                                    from = "推送"
                                }
                            ),
                            CompatibleUtils.getPendingIntentFlag()
                        )
                    )
                    .build()
            NotificationManagerUtils.notifyPush(notification)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
