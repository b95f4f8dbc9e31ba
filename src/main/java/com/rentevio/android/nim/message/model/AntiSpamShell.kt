/*
 * A message attachment that holds only an integer type and serializes itself to JSON.
 */
package com.rentevio.android.nim.message.model

import com.google.gson.annotations.SerializedName
import com.rentevio.android.utils.GsonUtils
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import java.io.Serializable

data class AntiSpamShell(
    @SerializedName("type")
    var type:Int
):Serializable,MsgAttachment{
    /**
     * The output has one key, "type", which comes from the annotation.
     */
    override fun toJson(send: Boolean): String {
       return GsonUtils.instance.toJson(this)
    }
}
