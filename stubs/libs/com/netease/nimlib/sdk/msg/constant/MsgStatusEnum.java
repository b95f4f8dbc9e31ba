package com.netease.nimlib.sdk.msg.constant;

/** Stand-in for the NIM IM SDK's MsgStatusEnum: the send state of a message. */
public enum MsgStatusEnum {
    sending,
    success,
    fail
}
