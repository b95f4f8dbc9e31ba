/*
 * Picks the room start-up path: if the user already joined, it rejoins the channel and reloads
 * room data; otherwise full initialization runs.
 */
package com.rentevio.android.ui.module.club.activity

/**
 * 获取房间数据的动作
 * @see com.rentevio.android.ui.module.club.activity.ClubRoomActivity.initClubRoom
 * @see joinChannel
 */
internal class ClubRoomInitAction(private val activity: ClubRoomActivity) : (() -> Unit) {

    override fun invoke() {
        if (activity.params.isAlreadyJoined){
            activity.joinChannel()
            activity.clubRoom()
        }else{
            activity.initClubRoom()
        }
    }

}
