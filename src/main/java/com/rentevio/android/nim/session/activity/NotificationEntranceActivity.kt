/*
 * Receives the message list from a notification tap, opens the chat session of its first message
 * and then closes itself straight away, whether or not a session was opened.
 */
package com.rentevio.android.nim.session.activity

import com.rentevio.android.nim.session.SessionHelper
import com.rentevio.android.ui.base.BaseActivity
import com.netease.nimlib.sdk.msg.model.IMMessage

/**
 * 通知入口中转Activity
 */
class NotificationEntranceActivity : BaseActivity() {

    /**
     * Returns 0 as the layout resource; the screen only routes and closes.
     */
    override fun layoutContentResID(): Int {
        return 0
    }

    override fun initViewData() {
        // A missing extra, or one of another type, falls back to an empty list through as?.
        val messages: java.util.ArrayList<IMMessage> = intent
            .getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")
                as? java.util.ArrayList<IMMessage> ?: java.util.ArrayList<IMMessage>()
        if (messages.isNotEmpty()) {
            // Only the first message decides the session; the rest of the list is ignored.
            SessionHelper.startSession(
                this,
                messages[0].sessionId,
                messages[0].sessionType
            )
        }
        finish()
    }

    override fun initViewBindClick() {
    }

}
