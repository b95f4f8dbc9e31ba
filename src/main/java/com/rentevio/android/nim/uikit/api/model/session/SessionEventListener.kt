/*
 * Declares three row taps: on the avatar, a long press on the avatar, and on the ack mark. Each
 * receives the context and the tapped message.
 */
package com.rentevio.android.nim.uikit.api.model.session

import android.content.Context
import com.netease.nimlib.sdk.msg.model.IMMessage

/** Taps on a chat's message rows that the app answers. */
interface SessionEventListener {
    fun onAvatarClicked(context: Context, message: IMMessage)

    fun onAvatarLongClicked(context: Context, message: IMMessage)

    fun onAckMsgClicked(context: Context, message: IMMessage)
}
