package com.netease.nimlib.sdk.msg.constant;

/** Stand-in for the NIM IM SDK's MsgTypeEnum: the kind of an IM message. */
public enum MsgTypeEnum {
    text,
    image,
    audio,
    video,
    custom,
    tip,
    notification,
    robot
}
