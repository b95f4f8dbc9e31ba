/*
 * A callback that asks the activity to stop the invite button animation.
 */
package com.rentevio.android.ui.module.club.activity

internal class AnimInviteBtnStop(private val activity: ClubRoomActivity) : () -> Unit {

    override fun invoke() {
        activity.stopAnimInviteBtn()
    }
}
