/*
 * Describes an upgrade notice made of a version string and an integer upgrade type, which can
 * travel as a message attachment in JSON form.
 */
package com.rentevio.android.nim.message.model

import com.google.gson.annotations.SerializedName
import com.rentevio.android.utils.GsonUtils
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment

import java.io.Serializable

/**
 * 版本升级
 */
data class UpdateShell(

    @SerializedName("version")
    var version: String,

    /**
     * 升级类型
     */
    @SerializedName("type")
    var type: Int

):Serializable, MsgAttachment{

    /**
     * Ignores the send flag and serializes the whole object through the shared GsonUtils instance,
     * so the output uses the annotated keys.
     */
    @Override
    override fun toJson(send: Boolean): String {
        return GsonUtils.instance.toJson(this)
    }

}
