/*
 * Receives media-button broadcasts and forwards the key code of the attached KeyEvent to
 * MediaManager, ignoring other actions and unknown keys.
 */
package com.rentevio.android.media

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.KeyEvent

class MediaHardwareReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent!!.action
        val event = intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
        if (Intent.ACTION_MEDIA_BUTTON == action) {
            // A missing KeyEvent gives a null key code, which matches no branch.
            when (event?.keyCode) {
                KeyEvent.KEYCODE_MEDIA_NEXT -> MediaManager.playNext()
                KeyEvent.KEYCODE_MEDIA_PREVIOUS -> MediaManager.playNext()
                KeyEvent.KEYCODE_HEADSETHOOK -> {
                    MediaManager.toggleMusic()
                }
            }
        }
    }

}
