package com.rentevio.android.ui.module.club.activity

/**
 * Callable that forwards each call to the activity's refreshBackground.
 */
class ClubRoomRefreshBackgroundAction(private val activity: ClubRoomActivity) : () -> Unit {
    override fun invoke() {
        activity.refreshBackground()
    }
}
