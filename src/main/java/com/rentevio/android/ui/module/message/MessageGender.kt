/*
 * Parses JSON text into a Message through the shared GsonUtils instance, and never lets a parse
 * failure reach the caller.
 */
package com.rentevio.android.ui.module.message

import com.rentevio.android.http.AppToken
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.module.message.model.Message
import com.rentevio.android.utils.GsonUtils

object MessageGender {

    private fun genFinalMessage(message: Message): Message {
        val from: Message.User = Message.User()
        val p: UserProfile = AppToken.getInstance().userProfile
        from.uid = p.uid
        from.nickname = p.info.nickname
        from.avatar = p.info.avatarBePng

        message.from = from /// 生成 from 数据
        return message
    }

    /**
     * Any Throwable raised while parsing is printed and replaced by a new Message with empty
     * strings and ts 0, so its isSupport() is false.
     */
    fun fromJsonString(jsonString: String?): Message {
        return try {
            val m: Message = GsonUtils.instance.fromJson(jsonString, Message::class.java)
            m
        } catch (e: Throwable) {
            e.printStackTrace()
            val m = Message()
            m
        }
    }
}
