package com.rentevio.android.ui.module.club.activity

/**
 * Callable whose only effect is to run the activity's animInviteBtn.
 */
class ClubRoomRefreshBtnsAction(private val activity: ClubRoomActivity) : () -> Unit {
    override fun invoke() {
        activity.animInviteBtn()
    }
}
