/*
 * Builds a share-passport custom message for a user profile and sends it through the activity. The
 * uid identifies the shared user, the PNG avatar is the preview image and the nickname is the
 * preview text.
 */
package com.rentevio.android.utils.share

import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.nim.message.MessageGender
import com.rentevio.android.nim.message.model.SharePassportContent
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

internal class SharePassportAction(
    private val sessionId: String,
    private val sessionTypeEnum: SessionTypeEnum,
    private val userProfile: UserProfile,
    private val activity: ShareToFriendActivity
) : Function0<Unit> {

    override fun invoke() {
        val message = MessageGender.createCustomMessage4SharePassport(
            sessionId, sessionTypeEnum,
            SharePassportContent(userProfile.uid).apply {
                image = userProfile.info.avatarBePng
                content = userProfile.info.nickname
            }
        )
        activity.sendMessage(message, sessionId, sessionTypeEnum)
    }
}
