/*
 * Wraps the NIM MessageBuilder so every outgoing image or custom message carries an integer kind
 * under the messageType key of its remote extension. The public creators differ only in the kind
 * number they pass. All images go through imageMessage, and all stickers and share cards go
 * through shareMessage, which also wraps the content in a CustomMessageShell carrying the same
 * number. Forwarding is handed straight to MessageBuilder with the arguments reordered. The object
 * holds no state, so the creators can be called in any order.
 */
package com.rentevio.android.nim.message

import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.rentevio.android.nim.message.model.CustomMessageShell
import com.rentevio.android.nim.message.model.CustomMessageShellContent
import com.rentevio.android.nim.message.model.EmoticonContent
import com.rentevio.android.nim.message.model.ShareClubRoomContent
import com.rentevio.android.nim.message.model.ShareFeedContent
import com.rentevio.android.nim.message.model.ShareIslandContent
import com.rentevio.android.nim.message.model.ShareIslandRankContent
import com.rentevio.android.nim.message.model.ShareIslandTvContent
import com.rentevio.android.nim.message.model.SharePassportContent
import com.rentevio.android.nim.message.model.ShareTeamContent
import com.rentevio.android.nim.message.model.ShareTeamYunyingContent
import java.io.File

/**
 * Builds the app's IM messages. Each carries its kind as "messageType" in the remote extension:
 * 10 background picture, 11 moment, 12 picture, and for stickers and share cards the shell type
 * (113 sticker, 200 feed, 201 island, 202 passport, 203 team, 204 island rank, 205 team
 * invitation, 206 island TV, 207 club room), which CustomAttachParser reads back on the receiving
 * side.
 */
object MessageGender {

    /**
     * Both helpers store the kind number under this one key, so image messages and shell messages
     * are told apart by the same entry.
     */
    private const val MESSAGE_TYPE = "messageType"

    /**
     * The three image creators differ only in the kind: a background picture gets 10, the camera
     * one 11 and the gallery one 12, and the file is passed through unchanged.
     */
    fun createImageMessage4Background(sessionId: String, sessionType: SessionTypeEnum, file: File): IMMessage =
        imageMessage(sessionId, sessionType, file, 10)

    fun createImageMessage4Camera(sessionId: String, sessionType: SessionTypeEnum, file: File): IMMessage =
        imageMessage(sessionId, sessionType, file, 11)

    fun createImageMessage4Gallery(sessionId: String, sessionType: SessionTypeEnum, file: File): IMMessage =
        imageMessage(sessionId, sessionType, file, 12)

    /**
     * For stickers and share cards the number is written twice, because shareMessage puts it into
     * the CustomMessageShell and into the remote extension; a sticker therefore carries 113 in
     * both places.
     */
    fun createCustomMessage4Emoticon(sessionId: String, sessionType: SessionTypeEnum, content: EmoticonContent) =
        shareMessage(sessionId, sessionType, 113, content)

    fun createCustomMessage4ShareFeed(sessionId: String, sessionType: SessionTypeEnum, content: ShareFeedContent) =
        shareMessage(sessionId, sessionType, 200, content)

    fun createCustomMessage4ShareIsland(sessionId: String, sessionType: SessionTypeEnum, content: ShareIslandContent) =
        shareMessage(sessionId, sessionType, 201, content)

    fun createCustomMessage4SharePassport(sessionId: String, sessionType: SessionTypeEnum, content: SharePassportContent) =
        shareMessage(sessionId, sessionType, 202, content)

    fun createCustomMessage4ShareTeam(sessionId: String, sessionType: SessionTypeEnum, content: ShareTeamContent) =
        shareMessage(sessionId, sessionType, 203, content)

    fun createCustomMessage4ShareIslandRank(
        sessionId: String, sessionType: SessionTypeEnum, content: ShareIslandRankContent
    ) = shareMessage(sessionId, sessionType, 204, content)

    fun createCustomMessage4ShareTeamYunying(
        sessionId: String, sessionType: SessionTypeEnum, content: ShareTeamYunyingContent
    ) = shareMessage(sessionId, sessionType, 205, content)

    fun createCustomMessage4ShareIslandTv(sessionId: String, sessionType: SessionTypeEnum, content: ShareIslandTvContent) =
        shareMessage(sessionId, sessionType, 206, content)

    fun createCustomMessage4ShareClubRoom(sessionId: String, sessionType: SessionTypeEnum, content: ShareClubRoomContent) =
        shareMessage(sessionId, sessionType, 207, content)

    /** The message forwarded to another session, or null for kinds that cannot be forwarded. */
    fun createForwardMessage(sessionId: String, sessionType: SessionTypeEnum, original: IMMessage): IMMessage? =
        MessageBuilder.createForwardMessage(original, sessionId, sessionType)

    /**
     * Builds a plain image message for the file, then replaces its whole remote extension with a
     * one-entry map, so any extension the builder set is dropped; for example, type 12 gives
     * {messageType=12}.
     */
    private fun imageMessage(sessionId: String, sessionType: SessionTypeEnum, file: File, type: Int): IMMessage =
        MessageBuilder.createImageMessage(sessionId, sessionType, file).apply {
            remoteExtension = hashMapOf<String, Any>(MESSAGE_TYPE to type)
        }

    /**
     * Builds a custom message whose attachment is a CustomMessageShell of the type and content. It
     * also tags the message with the same type in the remote extension, so a reader can learn the
     * kind without parsing the attachment.
     */
    private fun shareMessage(
        sessionId: String, sessionType: SessionTypeEnum, type: Int, content: CustomMessageShellContent
    ): IMMessage = MessageBuilder.createCustomMessage(sessionId, sessionType, CustomMessageShell(type, content)).apply {
        remoteExtension = hashMapOf<String, Any>(MESSAGE_TYPE to type)
    }
}
