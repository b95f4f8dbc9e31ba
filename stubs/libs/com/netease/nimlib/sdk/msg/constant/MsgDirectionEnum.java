package com.netease.nimlib.sdk.msg.constant;

/** Stand-in for the NIM IM SDK's MsgDirectionEnum: sent by this account (Out) or to it (In). */
public enum MsgDirectionEnum {
    Out,
    In
}
