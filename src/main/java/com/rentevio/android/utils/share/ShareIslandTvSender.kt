/*
 * Builds a share message for an island TV feed item and sends it through ShareToFriendActivity to
 * one chat session. It is a deferred Function0, so the caller chooses when to run it. The feed id,
 * cover URL and title go straight into ShareIslandTvContent, then MessageGender wraps that content
 * in a custom message.
 */
package com.rentevio.android.utils.share

import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.nim.message.MessageGender
import com.rentevio.android.nim.message.model.ShareIslandTvContent
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

class ShareIslandTvSender(
    private val sessionId: String,
    private val sessionTypeEnum: SessionTypeEnum,
    private val tvFeedModel: IslandTvFeedModel,
    private val activity: ShareToFriendActivity,
): Function0<Unit> {

    override fun invoke() {
        val shareIslandTvContent = ShareIslandTvContent(tvFeedModel.id)
        shareIslandTvContent.image = tvFeedModel.cover_url
        shareIslandTvContent.content = tvFeedModel.title

        val createCustomMessage4ShareIslandTv = MessageGender.createCustomMessage4ShareIslandTv(sessionId, sessionTypeEnum, shareIslandTvContent)
        activity.sendMessage(createCustomMessage4ShareIslandTv, sessionId, sessionTypeEnum)
    }
}
