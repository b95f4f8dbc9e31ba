/*
 * On click, it records a participation tracking event with the room, a fixed source label and the
 * area type, then opens ClubRoomActivity with that room.
 */
package com.rentevio.android.ui.module.island.activity

import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.ui.module.club.activity.ClubRoomActivity
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

internal class JoinRoomClickAction(private val clubRoom: ClubRoom,
                                   private val clubAreaType: String,
                                   private val activity: IslandActivity) : () -> Unit {
    override fun invoke() {
        GrowingIOTrackHelper.club_participate(clubRoom, "主动点击房间列表", clubAreaType)
        ClubRoomActivity.newInstance(activity, ClubRoomActivity.Params().apply {
            // The qualified this is needed because inside apply a bare clubRoom means the Params'
            // own field, which would then be assigned to itself.
            this.clubRoom = this@JoinRoomClickAction.clubRoom
        })
    }
}
