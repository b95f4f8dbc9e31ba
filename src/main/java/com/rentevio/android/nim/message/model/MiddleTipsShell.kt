/*
 * Attachment holding just a type code and text content, serialized whole to JSON for the NIM SDK.
 */
package com.rentevio.android.nim.message.model

import com.google.gson.annotations.SerializedName
import com.rentevio.android.utils.GsonUtils
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import java.io.Serializable

data class MiddleTipsShell(
        @SerializedName("type") var type: Int,
        @SerializedName("content") var content: String
) : Serializable,MsgAttachment {

    /**
     * Output is the same whether send is true or false.
     */
    override fun toJson(send: Boolean): String {
        val json = GsonUtils.instance.toJson(this)
        return json
    }
}
