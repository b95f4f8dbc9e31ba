/*
 * Extends MediaPlayer so every start first requests music audio focus, then reports focus changes
 * to one callback as integer codes: 3 when focus is lost and 0 when it returns after such a loss.
 * The isAutoPlay flag links the two paths: a loss sets it, a later gain consumes it, and start
 * clears it, so a gain after a manual start stays silent.
 */
package com.rentevio.android.media

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build

import com.rentevio.android.ui.application.IslandApplication

/**
 * 自动处理音频焦点的音乐播放器
 */
class AutoFocusMusicPlayer : MediaPlayer(), AudioManager.OnAudioFocusChangeListener {

    /**
     * Looked up from the application instance when the player is constructed, so that instance
     * must already exist.
     */
    private val audioManager: AudioManager =
        IslandApplication.getInstance().getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Defaults to a no-op, so focus changes that arrive before a listener is set are dropped.
     */
    private var focusStateListener: (Int) -> Unit = {}

    /**
     * Set once focus is lost. A later AUDIOFOCUS_GAIN notifies with 0 only while this is true.
     * Cleared once that gain has been handled, or when playback is started again.
     */
    var isAutoPlay: Boolean = false

    fun setFocusPlayStateListener(func: (Int) -> Unit) {
        this.focusStateListener = func
    }

    override fun onAudioFocusChange(focusChange: Int) {
        // Focus changes not listed here, such as a transient loss that allows ducking, take no
        // action.
        when (focusChange) {
            // 永久性丢失焦点
            AudioManager.AUDIOFOCUS_LOSS -> {
                focusStateListener(3)
                isAutoPlay = true
            }
            // 暂时性丢失焦点
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                // 仅在尚未处于状态 3 时通知并标记自动恢复
                if (MediaManager.playingState != 3) {
                    focusStateListener(3)
                    isAutoPlay = true
                }
            }
            // 获得焦点
            AudioManager.AUDIOFOCUS_GAIN -> {
                // 仅在因失去焦点而暂停后恢复播放
                if (isAutoPlay) {
                    isAutoPlay = false
                    focusStateListener(0)
                }
            }
        }
    }

    override fun start() {
        isAutoPlay = false
        // API 26 and later need an AudioFocusRequest, while older releases use the stream-based
        // call with this player as the listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManager.requestAudioFocus(
                AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setOnAudioFocusChangeListener(this)
                    .setAudioAttributes(
                        AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build()
                    )
                    .build()
            )
        } else {
            audioManager.requestAudioFocus(
                this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )
        }
        super.start()
    }

}
