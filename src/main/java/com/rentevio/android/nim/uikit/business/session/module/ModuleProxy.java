package com.rentevio.android.nim.uikit.business.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/** What the parts of a chat screen ask the screen to do. */
public interface ModuleProxy {

    /** Sends a message of this session and shows it; false when the session refuses it. */
    boolean sendMessage(IMMessage message);

    /** Shows the picture of an image message. */
    void onImageWatch(IMMessage message);
}
