/*
 * Handles alarm broadcasts whose intent data is a router scheme. onReceive parses the data string
 * into a RouterScheme, keeps only alarm actions, decodes the "params" query value as JSON into
 * Params, and posts a notification when its type is notify_message. Any other type is ignored. Any
 * exception along the way is logged instead of leaving the receiver.
 */
package com.rentevio.android.ui.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.rentevio.android.utils.GsonUtils
import com.rentevio.android.utils.LogUtils
import com.rentevio.android.utils.NotificationManagerUtils
import com.rentevio.android.utils.RouterScheme
import com.rentevio.android.utils.isAlarmAction
import java.io.Serializable

class AlarmReceiver : BroadcastReceiver() {

    companion object {
        const val KEY_PARAMS = "params"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) return
        if (intent == null) return
        try {
            // Each early return drops the broadcast silently: the data string yields no scheme,
            // the scheme is not an alarm action, or Gson decodes the JSON to null.
            val routerScheme = RouterScheme.genRouterScheme(intent.dataString) ?: return
            if (!routerScheme.isAlarmAction()) return
            val params = GsonUtils.instance.fromJson(
                routerScheme.paramsValue(KEY_PARAMS),
                Params::class.java) ?: return
            // Params fields default to empty strings, so JSON keys that are absent reach
            // notifyMessage as those defaults.
            if (params.isNotifyMessage) {
                NotificationManagerUtils.notifyMessage(
                    context,
                    params.title,
                    params.content,
                    params.action,
                    params.from,
                    1)
            }
        } catch (t: Throwable) {
            LogUtils.e(t)
        }
    }

    class Params : Serializable {

        companion object {
            const val TYPE_NOTIFY_MESSAGE = "notify_message"
        }

        var type: String = ""
        var title: String = ""
        var content: String = ""
        var action: String = ""
        var from: String = ""
        var id: Int = 1;

        val isNotifyMessage: Boolean get() = TYPE_NOTIFY_MESSAGE == type
    }

}
