package com.rentevio.android.nim.uikit.business.session.helper

import com.netease.nimlib.sdk.msg.model.IMMessage

/** The text of team notification messages. */
object TeamNotificationHelper {

    /**
     * The notification's text. The IM service carries notifications as text content (it has no
     * structured notification attachment), so that is the text; an empty one reads "群通知".
     */
    @JvmStatic
    fun getTeamNotificationText(message: IMMessage, tid: String): String =
        message.content?.takeIf { it.isNotEmpty() } ?: "群通知"
}
