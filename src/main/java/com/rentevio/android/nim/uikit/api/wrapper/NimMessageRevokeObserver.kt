/*
 * Acts as the SDK observer for revoke notifications and relays each kept one, unchanged, onto the
 * default EventBus.
 */
package com.rentevio.android.nim.uikit.api.wrapper

import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification
import com.rentevio.android.nim.uikit.impl.NimUIKitImpl
import org.greenrobot.eventbus.EventBus

/**
 * Hears revoked messages and, unless the app's revoke filter keeps the message, posts the
 * notification on EventBus, where an open chat screen takes the message out of its list.
 */
class NimMessageRevokeObserver : Observer<RevokeMsgNotification> {

    override fun onEvent(notification: RevokeMsgNotification?) {
        // A null notification, or one without a message, is dropped.
        val message = notification?.message ?: return
        // A missing filter counts as not ignoring, since null == true is false.
        if (NimUIKitImpl.getMsgRevokeFilter()?.shouldIgnore(message) == true) {
            return
        }
        EventBus.getDefault().post(notification)
    }
}
