/*
 * Pairs one chat room message with a Long time value.
 */
package com.rentevio.android.data.model

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage

data class DriftDanmuModel(
    val chatRoomMessage : ChatRoomMessage,
    val time : Long
)
