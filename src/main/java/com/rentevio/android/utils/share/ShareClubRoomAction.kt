/*
 * Builds a share-club-room custom message for one chat session and sends it through the activity.
 * The message carries the room id, the room name as its text and, when there is one, an avatar
 * from the room's hosts or speakers.
 */
package com.rentevio.android.utils.share

import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.http.response.model.ClubRoomUserProfile
import com.rentevio.android.nim.message.MessageGender
import com.rentevio.android.nim.message.model.ShareClubRoomContent
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

internal class ShareClubRoomAction(
    private val sessionId: String,
    private val sessionTypeEnum: SessionTypeEnum,
    private val clubRoom: ClubRoom,
    private val activity: ShareToFriendActivity
) : Function0<Unit> {

    override fun invoke() {
        val message =
            MessageGender.createCustomMessage4ShareClubRoom(
                sessionId, sessionTypeEnum,
                ShareClubRoomContent(clubRoom.id).apply {
                    // Hosts are added before speakers, so index 0 is the first host, or the first
                    // speaker when the room has no hosts.
                    val userProfiles = ArrayList<ClubRoomUserProfile>().apply {
                        addAll(clubRoom.host)
                        addAll(clubRoom.speaker)
                    }
                    // 取主持人和发言人中的第一个头像
                    if (userProfiles.isNotEmpty()) {
                        image = userProfiles[0].info.avatarBePng
                    }

                    content = clubRoom.name
                }
            )
        activity.sendMessage(message, sessionId, sessionTypeEnum)
    }
}
