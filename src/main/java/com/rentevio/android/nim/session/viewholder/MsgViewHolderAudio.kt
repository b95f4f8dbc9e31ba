/*
 * Shows an audio message's label and toggles playback on tap through the shared
 * MessageAudioControl, which knows the one message currently playing. The label is worked out from
 * that control each time it is refreshed, so rows keep no playing flag of their own.
 */
package com.rentevio.android.nim.session.viewholder

import android.widget.TextView
import com.netease.nimlib.sdk.msg.attachment.FileAttachment
import com.rentevio.android.R
import com.rentevio.android.nim.uikit.business.session.activity.BaseMessageActivity
import com.rentevio.android.nim.uikit.business.session.audio.MessageAudioControl
import com.rentevio.android.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter

/** An audio message: a tap plays its file, a second tap stops it. */
class MsgViewHolderAudio(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {

    private var label: TextView? = null

    override fun getContentResId(): Int = R.layout.nim_message_item_audio

    override fun inflateContentView() {
        label = findViewById(R.id.nim_message_item_audio_label)
    }

    override fun bindContentView() {
        refreshLabel()
    }

    override fun onItemClick() {
        val control = MessageAudioControl.getInstance(context)
        if (isPlaying()) {
            control.stopAudio()
            return
        }
        val file = message.attachment as? FileAttachment ?: return
        // Prefers the local path and falls back to the URL; a message with neither does nothing on
        // tap.
        val path = listOf(file.path, file.url).firstOrNull { !it.isNullOrEmpty() } ?: return
        // The message is captured because the holder may be rebound to another message before
        // playback ends; the label is refreshed only if the row still shows the played message.
        val played = message
        val activity = context as? BaseMessageActivity
        control.startPlayAudio(played, path) { playing ->
            activity?.onAudioPlaying(playing)
            if (message.uuid == played.uuid) {
                refreshLabel()
            }
        }
    }

    private fun isPlaying(): Boolean =
        MessageAudioControl.getInstance(context).playingMessage?.uuid == message.uuid

    private fun refreshLabel() {
        label?.text = if (isPlaying()) "播放中…" else "[语音]"
    }
}
