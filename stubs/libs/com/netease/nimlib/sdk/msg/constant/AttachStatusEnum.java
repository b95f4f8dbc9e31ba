package com.netease.nimlib.sdk.msg.constant;

/** Stand-in for the NIM IM SDK's AttachStatusEnum: the transfer state of a message's file. */
public enum AttachStatusEnum {
    def,
    transferring,
    transferred,
    fail
}
