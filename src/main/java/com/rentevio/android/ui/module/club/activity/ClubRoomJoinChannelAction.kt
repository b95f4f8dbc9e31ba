package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.utils.PermissionUtils

/**
 * Entry action for joining the voice channel. Roles that can talk must grant audio permission
 * first; listeners join directly.
 */
class ClubRoomJoinChannelAction(private val activity: ClubRoomActivity) : () -> Unit {
    override fun invoke() {
        if (activity.clubRoomToken.isRoleCanTalk()) {
            // Granted: join as the role allows. Denied: step down to listener, then join.
            PermissionUtils.audioPermission(activity, JoinChannelAction(activity), TalkingPermissionAction(activity))
        } else {
            // The floating view is shown before joining so it is already present while the channel
            // connects.
            activity.showFloatingView4ClubRoom()
            activity.roomManager.joinChannel(activity.clubRoom, activity.clubRoomToken)
        }
    }
}
