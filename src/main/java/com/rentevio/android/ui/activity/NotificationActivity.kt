/*
 * Turns a tapped notification's Params into analytics events and a navigation, then finishes
 * without drawing anything. newIntent packs the Params as a Serializable extra and adds
 * FLAG_ACTIVITY_NEW_TASK, so the intent can be started from a context that is not an activity.
 * initViewData reads the Params back, using empty ones when the extra is missing.
 */
package com.rentevio.android.ui.activity

import android.content.Context
import android.content.Intent

import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.module.message.model.Message
import com.rentevio.android.ui.module.splash.activity.SplashActivity
import com.rentevio.android.utils.AppManager
import com.rentevio.android.utils.RouterScheme
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

import java.io.Serializable

/**
 * Opened by a tapped notification; shows nothing. It records the click, then follows the
 * notification's route: in the running app through RouterActivity, otherwise through
 * SplashActivity, which starts the app first. A notification without a route just brings the app
 * back to the front.
 */
class NotificationActivity : BaseActivity() {

    /** What the notification showed and where it leads. */
    class Params : Serializable {
        var pushTitle = ""
        var pushContent = ""
        /** A RouterScheme action, or "". */
        var action = ""
        var from = ""
        /** The room invitation the notification is about, if any. */
        var message: Message? = null
    }

    companion object {
        private const val KEY_PARAMS = "params"

        fun newIntent(appContext: Context, params: Params): Intent =
            Intent(appContext, NotificationActivity::class.java)
                .putExtra(KEY_PARAMS, params)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    override fun layoutContentResID() = 0

    override fun showFloatingViewIfAvailable() = false

    override fun initViewBindClick() {
    }

    override fun initViewData() {
        // A missing extra, or one of another type, gives default Params. Tracking still runs, and
        // the routing below sees an empty action.
        val params = intent.getSerializableExtra(KEY_PARAMS) as? Params ?: Params()
        GrowingIOTrackHelper.pushClick(params.pushTitle, params.pushContent)
        // A notification carrying a message also reports club_participate, with a ClubRoom holding
        // only the message's room id and name, plus the sender's uid, nickname and pid.
        params.message?.let {
            GrowingIOTrackHelper.club_participate(
                ClubRoom().apply {
                    id = it.room_id
                    name = it.room_name
                },
                params.from,
                userId = it.from.uid,
                userName = it.from.nickname,
                userIslandId = it.from.pid
            )
        }
        // A cold start goes through SplashActivity even when the action is empty. In a running
        // app, an action that is not a router action starts nothing here.
        if (!AppManager.getInstance().isMainClassRunning()) {
            SplashActivity.newInstance(this, params.action, params.from)
        } else if (RouterScheme.isRouter(params.action)) {
            RouterActivity.newInstance(this, params.action, params.from)
        }
        finish()
    }
}
