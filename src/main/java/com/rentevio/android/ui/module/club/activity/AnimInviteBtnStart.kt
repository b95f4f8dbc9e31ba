/*
 * Starts the invite button's float animation and keeps the returned value in the activity's field.
 */
package com.rentevio.android.ui.module.club.activity

internal class AnimInviteBtnStart(private val activity: ClubRoomActivity) : () -> Unit {

    override fun invoke() {
        activity.animFloatViewInviteBtn = activity.animInviteBtnFloat()
    }
}
