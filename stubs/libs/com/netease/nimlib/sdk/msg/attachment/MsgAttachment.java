package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

/**
 * Stand-in for the NIM IM SDK's MsgAttachment: a message's payload, carried between accounts as
 * the JSON it gives (send = true when it goes out with a message).
 */
public interface MsgAttachment extends Serializable {
    String toJson(boolean send);
}
