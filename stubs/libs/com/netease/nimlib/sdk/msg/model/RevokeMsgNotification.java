package com.netease.nimlib.sdk.msg.model;

/** Stand-in for the NIM IM SDK's RevokeMsgNotification: names the message that was revoked. */
public interface RevokeMsgNotification {
    IMMessage getMessage();
}
