/*
 * Subclasses supply both managers, and microphone muting goes to the RTC manager's local audio
 * stream.
 */
package com.rentevio.android.ui.module.club.manager

abstract class SeatManager {

    abstract val rtmManager: RtmManager
    abstract val rtcManager: RtcManager

    fun muteMic(muted: Boolean) {
        rtcManager.muteLocalAudioStream(muted)
    }
}
