/*
 * Leaves the voice channel with a reason label, then closes the room activity.
 */
package com.rentevio.android.ui.module.club.activity

internal class ClubRoomLeaveAction(private val activity: ClubRoomActivity) : (() -> Unit) {

    override fun invoke() {
        activity.roomManager.leaveChannel("房间离开按钮")
        activity.finish()
    }

}
