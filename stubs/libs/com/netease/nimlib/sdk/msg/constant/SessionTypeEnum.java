package com.netease.nimlib.sdk.msg.constant;

/** Stand-in for the NIM IM SDK's SessionTypeEnum: one-to-one, team, super team or chat room. */
public enum SessionTypeEnum {
    P2P,
    Team,
    SUPER_TEAM,
    ChatRoom
}
