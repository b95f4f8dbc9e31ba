package com.rentevio.android.ui.module.homepage.fragment

import androidx.fragment.app.FragmentActivity
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.ui.module.club.activity.ClubRoomActivity
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

internal class ClubRoomJoinAction(
        private val clubRoom: ClubRoom,
        private val clubAreaType: String,
        private val activity: FragmentActivity
) : () -> Unit {
    /**
     * The participate event is recorded before the room screen opens, with a fixed source label
     * for room-list clicks.
     */
    override fun invoke() {
        GrowingIOTrackHelper.club_participate(clubRoom = clubRoom, fromCat = "主动点击房间列表", clubRoomPosition = clubAreaType)
        ClubRoomActivity.newInstance(context = activity, params = ClubRoomActivity.Params().also { params ->
            params.clubRoom = clubRoom
        })
    }
}
