package com.rentevio.android.nim.uikit.api.model.session

import android.app.Activity
import android.content.Intent
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.model.IMMessage
import java.io.Serializable

/**
 * How one kind of chat behaves; the chat screen gets it with its start intent, so it is
 * Serializable.
 */
open class SessionCustomization : Serializable {

    /** Whether the chat's input offers stickers. */
    var withSticker = false

    /** The chat screen's activity results, after the screen's own handling. */
    open fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /** Asked before each message is sent; false keeps it from being sent. */
    open fun isAllowSendMessage(message: IMMessage): Boolean = true

    /** The attachment of a sticker message, or null to send none. */
    open fun createStickerAttachment(category: String, item: String): MsgAttachment? = null
}
