/*
 * Pairs an integer type with any CustomMessageShellContent in one attachment, which serializes to
 * JSON under the keys "type" and "content".
 */
package com.rentevio.android.nim.message.model

import com.google.gson.annotations.SerializedName
import com.rentevio.android.utils.GsonUtils
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import java.io.Serializable

/**
 * @description 消息壳体
 */
data class CustomMessageShell<T : CustomMessageShellContent>(
    @SerializedName("type")
    var type: Int,
    @SerializedName("content")
    var content: T
) : Serializable, MsgAttachment {
    /**
     * The bound on T keeps content Serializable, so the shell holds together as Serializable.
     */
    override fun toJson(send: Boolean): String {
        return GsonUtils.instance.toJson(this)
    }
}
