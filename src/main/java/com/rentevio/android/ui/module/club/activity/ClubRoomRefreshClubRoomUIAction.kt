package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.http.response.model.ClubRoomToken

/**
 * Token callback that hands every token it receives to the activity's renewToken.
 */
class ClubRoomRefreshClubRoomUIAction(private val activity: ClubRoomActivity) : (ClubRoomToken) -> Unit {
    override fun invoke(t: ClubRoomToken) {
        activity.renewToken(t)
    }
}
