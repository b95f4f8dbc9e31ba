/*
 * Generic message envelope that the NIM SDK can carry as an attachment, turning its type, id,
 * typed content and digest into one JSON string.
 */
package com.rentevio.android.nim.message.model

import com.google.gson.annotations.SerializedName
import com.rentevio.android.utils.GsonUtils
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import java.io.Serializable

data class MessageShell<T>(
        @SerializedName("type") var type: Int,
        @SerializedName("messageId") var id: String,
        @SerializedName("content") var content: T,
        @SerializedName("digest") var digest: String
) : Serializable,MsgAttachment {

    /**
     * The send flag is not read, so the same JSON comes back either way.
     */
    override fun toJson(send: Boolean): String {
        val json = GsonUtils.instance.toJson(this)
        return json
    }
}
