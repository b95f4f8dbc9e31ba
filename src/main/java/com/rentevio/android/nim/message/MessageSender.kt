/*
 * Hands a built message to the NIM MsgService and turns the asynchronous outcome into app signals:
 * an analytics call on success, and an EventBus post on failure.
 */
package com.rentevio.android.nim.message

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import org.greenrobot.eventbus.EventBus

/** Sends IM messages for the app's screens. */
object MessageSender {

    /**
     * Sends the message; from names the screen it was sent from. A sent message is reported to
     * the analytics; a failed one posts EventCode.ImMessageError with the session id.
     */
    fun sendMessage(message: IMMessage, from: String) {
        NIMClient.getService(MsgService::class.java).sendMessage(message, false)
            .setCallback(object : RequestCallback<Void> {
                override fun onSuccess(param: Void?) {
                    // The same message object and screen name go to the tracker only once the SDK
                    // reports the send as successful.
                    GrowingIOTrackHelper.imSend(message, from)
                }

                // A refused send and a thrown exception are reported alike, with only the session
                // id, so listeners cannot tell the failure code or the exception apart.
                override fun onFailed(code: Int) {
                    EventBus.getDefault().post(EventModel(EventCode.ImMessageError, message.sessionId))
                }

                override fun onException(exception: Throwable?) {
                    EventBus.getDefault().post(EventModel(EventCode.ImMessageError, message.sessionId))
                }
            })
    }
}
