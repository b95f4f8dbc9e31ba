/*
 * A non-null refreshed token is stored on the activity and then success runs; a null token skips
 * both steps.
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.http.response.model.ClubRoomToken

class ClubRoomRefreshTokenSuccess(private val activity: ClubRoomActivity, private val success: () -> Unit) : (ClubRoomToken?) -> Unit {
    override fun invoke(clubRoomToken: ClubRoomToken?) {
        clubRoomToken?.let {
            activity.clubRoomToken = it

            success()
        }
    }
}
