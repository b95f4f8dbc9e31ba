/*
 * A plain attachment of version, type and text that serializes to JSON through GsonUtils under
 * those three keys.
 */
package com.rentevio.android.nim.message.model

import com.google.gson.annotations.SerializedName
import com.rentevio.android.utils.GsonUtils
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import java.io.Serializable

/**
 * Text defaults to an empty string, while version and type are required.
 */
data class DefaultShell(
    @SerializedName("version")
    var version:String,
    @SerializedName("type")
    var type:Int,
    @SerializedName("text")
    var text:String = ""
):Serializable,MsgAttachment{
    override fun toJson(send: Boolean): String {
        return GsonUtils.instance.toJson(this)
    }
}
