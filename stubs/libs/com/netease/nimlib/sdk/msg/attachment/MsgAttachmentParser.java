package com.netease.nimlib.sdk.msg.attachment;

/** Stand-in for the NIM IM SDK's MsgAttachmentParser: rebuilds a custom attachment from its JSON. */
public interface MsgAttachmentParser {
    MsgAttachment parse(String attach);
}
