/*
 * A callback that asks the activity to stop the request-talks button animation.
 */
package com.rentevio.android.ui.module.club.activity

internal class AnimRequestTalksBtnStop(private val activity: ClubRoomActivity) : () -> Unit {

    override fun invoke() {
        activity.stopAnimRequestTalksBtn()
    }
}
