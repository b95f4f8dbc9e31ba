package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.util.List;

/**
 * Stand-in for the NIM IM SDK's MsgServiceObserve: observers of the logged-in account's messages.
 * register = true adds the observer, false removes it.
 */
public interface MsgServiceObserve {
    /** Messages received by the logged-in account (on login, those that came while it was away). */
    void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register);

    /** A message whose send or attachment state changed. */
    void observeMsgStatus(Observer<IMMessage> observer, boolean register);

    /** Recent contacts of the logged-in account that changed. */
    void observeRecentContact(Observer<List<RecentContact>> observer, boolean register);

    /** Revoked messages; this stand-in has no revoke call, so it never reports one. */
    void observeRevokeMessage(Observer<RevokeMsgNotification> observer, boolean register);

    /** Custom notifications sent to the logged-in account while it is online. */
    void observeCustomNotification(Observer<CustomNotification> observer, boolean register);
}
