package com.rentevio.android.ui.module.homepage.fragment

import androidx.fragment.app.FragmentActivity
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.ui.module.club.utils.ClubUtils

internal class ClubRoomJoinAction(
        private val clubRoom: ClubRoom,
        private val clubAreaType: String,
        private val activity: FragmentActivity
) : () -> Unit {
    /**
     * Joins the tapped room once the permission check has passed; ClubUtils records the
     * participate event with the room-list source label before the room screen opens.
     */
    override fun invoke() {
        ClubUtils.joinRoom(activity, clubRoom, clubAreaType)
    }
}
