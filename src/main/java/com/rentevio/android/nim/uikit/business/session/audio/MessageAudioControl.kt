/*
 * Keeps one instance per process, built on the application context so it outlives screens.
 * startPlayAudio calls stopAudio first, so at most one MediaPlayer exists and the previous
 * listener hears false before the new one is set. Playback ends in stopAudio, whether the caller
 * stops it or the file completes. stopAudio releases the player, clears playingMessage and
 * notifies the UIKit callback and the listener.
 */
package com.rentevio.android.nim.uikit.business.session.audio

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.rentevio.android.nim.uikit.api.NimUIKit

/**
 * Plays audio messages, one at a time, through the speaker or the earpiece, and tells the app's
 * UIKitOptions callback when playing starts and stops.
 */
class MessageAudioControl private constructor(context: Context) {

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var player: MediaPlayer? = null
    private var listener: ((Boolean) -> Unit)? = null

    /** The message playing now, or null. */
    var playingMessage: IMMessage? = null
        private set

    /** Routes audio to the earpiece (true) or the speaker (false). */
    fun setEarPhoneModeEnable(enable: Boolean) {
        audioManager.mode = if (enable) AudioManager.MODE_IN_COMMUNICATION else AudioManager.MODE_NORMAL
        audioManager.isSpeakerphoneOn = !enable
    }

    /**
     * Plays the file at path for the message, stopping what played before; listener hears true
     * when it starts and false when it ends or is stopped.
     */
    fun startPlayAudio(message: IMMessage, path: String, listener: (Boolean) -> Unit) {
        stopAudio()
        val player = MediaPlayer()
        try {
            player.setDataSource(path)
            // prepare runs synchronously here. If the source can't be set or prepared, the player
            // is released and nothing is recorded, so no listener or callback hears anything.
            player.prepare()
        } catch (e: Exception) {
            player.release()
            return
        }
        player.setOnCompletionListener { stopAudio() }
        this.player = player
        this.listener = listener
        playingMessage = message
        NimUIKit.getOptions().customCallback?.onMediaStart()
        player.start()
        listener(true)
    }

    fun stopAudio() {
        // With nothing playing this returns early, so repeated calls notify no one.
        val player = player ?: return
        player.release()
        this.player = null
        playingMessage = null
        NimUIKit.getOptions().customCallback?.onMediaStop()
        // The listener runs after the fields are cleared, so it already sees playingMessage as
        // null.
        listener?.invoke(false)
        listener = null
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: MessageAudioControl? = null

        @JvmStatic
        fun getInstance(context: Context): MessageAudioControl =
            instance ?: MessageAudioControl(context.applicationContext).also { instance = it }
    }
}
