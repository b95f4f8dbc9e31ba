/*
 * Builds an island-rank share message and sends it through ShareToFriendActivity to one chat
 * session. It is a Function0, so the caller can keep it and run it later, for example after the
 * user confirms. Each call builds a fresh content object and a fresh custom message.
 */
package com.rentevio.android.utils.share

import com.rentevio.android.http.response.model.IslandRankModel
import com.rentevio.android.nim.message.MessageGender
import com.rentevio.android.nim.message.model.ShareIslandRankContent
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import java.util.Date

class ShareIslandRankSender(
    private val sessionId: String,
    private val sessionTypeEnum: SessionTypeEnum,
    private val islandRank: IslandRankModel,
    private val activity: ShareToFriendActivity,
): Function0<Unit> {

    override fun invoke() {
        val shareIslandRankContent = ShareIslandRankContent(islandRank.islandId)
        shareIslandRankContent.image = islandRank.background.url

        // rankDate is read as epoch milliseconds. %tm and %td give a two-digit month and day, so a
        // rank on March 5 with title T gives "03.05T", with no separator before the title.
        val date = Date(islandRank.rankDate.toLong())
        val month = String.format("%tm", date)
        val day = String.format("%td", date)
        shareIslandRankContent.content = "${month}.${day}${islandRank.title}"

        val createCustomMessage4ShareIslandRank = MessageGender.createCustomMessage4ShareIslandRank(sessionId, sessionTypeEnum, shareIslandRankContent)
        activity.sendMessage(createCustomMessage4ShareIslandRank, sessionId, sessionTypeEnum)
    }
}
