package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/** Stand-in for the NIM IM SDK's ChatRoomMessage: a message of a chat room session. */
public interface ChatRoomMessage extends IMMessage {
}
