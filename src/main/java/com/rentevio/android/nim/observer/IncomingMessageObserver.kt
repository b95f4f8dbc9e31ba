/*
 * Posts one Extension.Event.background on EventBus for every custom-type message in each incoming
 * batch and ignores all other message types.
 */
package com.rentevio.android.nim.observer

import com.rentevio.android.nim.message.Extension
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage

import org.greenrobot.eventbus.EventBus

/**
 * 云信收到消息
 */
object IncomingMessageObserver : Observer<List<IMMessage>> {

    override fun onEvent(t: List<IMMessage>?) {
        t ?: return
        if (t.isEmpty()) return
        // A batch with several custom messages posts the event once per message, not once per
        // batch.
        for (message in t) {
            when (message.msgType) {
                MsgTypeEnum.custom -> {
                    EventBus.getDefault().post(Extension.Event.background)
                }
                else -> {}
            }
        }
    }
}
