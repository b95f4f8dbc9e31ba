/*
 * A message attachment that holds a version, type, text, description, image and a nested Extra,
 * and serializes itself to JSON through GsonUtils.
 */
package com.rentevio.android.nim.message.model

import com.google.gson.annotations.SerializedName
import com.rentevio.android.utils.GsonUtils
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import java.io.Serializable

/**
 * Text, desc and image default to empty strings, while version, type and extra must be passed.
 */
data class BackgroundMessageShell(
    @SerializedName("version")
    var version:String,
    @SerializedName("type")
    var type:Int,
    @SerializedName("text")
    var text:String = "",
    @SerializedName("desc")
    var desc:String="",
    @SerializedName("image")
    var image:String="",
    @SerializedName("extra")
    var extra:Extra

):Serializable, MsgAttachment {
    override fun toJson(send: Boolean): String {
        return  GsonUtils.instance.toJson(this)
    }
}
