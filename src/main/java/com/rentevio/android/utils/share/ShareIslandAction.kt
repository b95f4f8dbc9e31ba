/*
 * Builds a share-island custom message for a tag and sends it to the chosen session through the
 * activity. The tag id identifies the island, its resized banner is the preview image and its name
 * is the preview text.
 */
package com.rentevio.android.utils.share

import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.nim.message.MessageGender
import com.rentevio.android.nim.message.model.ShareIslandContent
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

internal class ShareIslandAction(
    private val sessionId: String,
    private val sessionTypeEnum: SessionTypeEnum,
    private val tag: Tag,
    private val activity: ShareToFriendActivity
) : Function0<Unit> {

    override fun invoke() {
        val message = MessageGender.createCustomMessage4ShareIsland(
            sessionId, sessionTypeEnum,
            ShareIslandContent(tag.id).apply {
                image = tag.getBannerBeResize()
                content = tag.name
            }
        )
        activity.sendMessage(message, sessionId, sessionTypeEnum)
    }
}
