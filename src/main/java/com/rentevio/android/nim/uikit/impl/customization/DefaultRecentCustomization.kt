/*
 * Turns a recent contact's last message into the digest line of the recent list, choosing the text
 * by message type.
 */
package com.rentevio.android.nim.uikit.impl.customization

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.rentevio.android.nim.uikit.api.model.recent.RecentCustomization

/**
 * Describes the latest message by its type: text and tips by their text, the rest by a label.
 * Drafts are left to subclasses, which know where the app keeps them.
 */
open class DefaultRecentCustomization : RecentCustomization() {

    override fun getDefaultDigest(recent: RecentContact, isHasDraft: Boolean): String {
        // Text and tip messages show their content, with null content giving an empty digest. Each
        // other type shows a fixed bracketed label, and a missing type shows an empty string.
        return when (recent.msgType) {
            MsgTypeEnum.text, MsgTypeEnum.tip -> recent.content ?: ""
            MsgTypeEnum.image -> "[图片]"
            MsgTypeEnum.audio -> "[语音]"
            MsgTypeEnum.video -> "[视频]"
            MsgTypeEnum.notification -> "[通知消息]"
            MsgTypeEnum.robot -> "[机器人消息]"
            MsgTypeEnum.custom -> "[自定义消息]"
            null -> ""
        }
    }
}
