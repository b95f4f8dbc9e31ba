/*
 * Shows the room's floating view, then joins the voice channel with the current room and token.
 */
package com.rentevio.android.ui.module.club.activity

/**
 * 加入频道
 */
internal class JoinChannelAction(private val activity: ClubRoomActivity) : (() -> Unit) {

    override fun invoke() {
        activity.showFloatingView4ClubRoom()
        activity.roomManager.joinChannel(activity.clubRoom, activity.clubRoomToken)
    }

}
