/*
 * Handles alarm intents delivered as service starts. onStartCommand parses the intent's data
 * string as a RouterScheme, accepts only alarm actions, decodes its "params" JSON into Params and
 * acts on the type. A notify_message type posts a notification, and a badgerCount type sets the
 * app badge to 1 through both Badger and BadgeNumberManager. Any other type does nothing. Every
 * path, including failures that are caught and logged, returns the base Service start result, and
 * nothing here stops the service.
 */
package com.rentevio.android.ui.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.rentevio.android.nim.uikit.common.badger.Badger
import com.rentevio.android.utils.GsonUtils
import com.rentevio.android.utils.LogUtils
import com.rentevio.android.utils.NotificationManagerUtils
import com.rentevio.android.utils.RouterScheme
import com.rentevio.android.utils.isAlarmAction
import com.rentevio.android.utils.badgenumber.BadgeNumberManager
import java.io.Serializable

class AlarmService : Service() {

    companion object {
        const val KEY_PARAMS = "params"
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            val routerScheme = RouterScheme.genRouterScheme(intent?.dataString) ?: return super.onStartCommand(
                intent, flags, startId)
            if (!routerScheme.isAlarmAction()) return super.onStartCommand(intent, flags, startId)
            val params = GsonUtils.instance.fromJson(
                routerScheme.paramsValue(KEY_PARAMS),
                Params::class.java) ?: return super.onStartCommand(intent, flags, startId)
            if (params.isNotifyMessage) {
                NotificationManagerUtils.notifyMessage(
                    baseContext,
                    params.title,
                    params.content,
                    params.action,
                    params.from,
                    1)
            } else {
                // Reached only when the type is not notify_message; both badge calls use the fixed
                // count 1 rather than a value taken from params.
                if (params.isBadgerCount) {
                    Badger.updateBadgerCount(1)
                    BadgeNumberManager.from(baseContext).setBadgeNumber(1)
                }
            }
        } catch (t: Throwable) {
            LogUtils.e(t)
        }
        return super.onStartCommand(intent, flags, startId)
    }

    class Params : Serializable {

        companion object {
            const val TYPE_NOTIFY_MESSAGE = "notify_message"
            /**
             * Compared exactly against Params.type, so this camel-case spelling must match what
             * the sender writes into the JSON.
             */
            const val TYPE_BADGER_COUNT = "badgerCount"
        }

        var type: String = ""
        var title: String = ""
        var content: String = ""
        var action: String = ""
        var from: String = ""
        var id: Int = 1;

        val isNotifyMessage: Boolean get() = TYPE_NOTIFY_MESSAGE == type
        val isBadgerCount: Boolean get() = TYPE_BADGER_COUNT == type
    }

}
