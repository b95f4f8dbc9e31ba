/*
 * Stores a non-null join token on the activity before passing it to the success callback.
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.http.response.model.ClubRoomToken

class ClubRoomJoinRoomSuccess(private val activity: ClubRoomActivity, private val success: (ClubRoomToken) -> Unit) : (ClubRoomToken?) -> Unit {
    override fun invoke(clubRoomToken: ClubRoomToken?) {
        clubRoomToken?.let {
            activity.clubRoomToken = clubRoomToken

            success(clubRoomToken)
        }

        // Runs even for a null token, clearing any error view from an earlier failed join.
        activity.view_content?.hideEmptyView()
    }
}
