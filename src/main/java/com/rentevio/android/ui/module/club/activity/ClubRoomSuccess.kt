/*
 * Stores a loaded room on the activity and passes it on, but a null room skips both steps.
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.http.response.model.ClubRoom

internal class ClubRoomSuccess(private val activity: ClubRoomActivity, private val success: (ClubRoom) -> Unit) : (ClubRoom?) -> Unit {

    override fun invoke(room: ClubRoom?) {
        room?.let {
            activity.clubRoom = it
            success.invoke(it)
        }
        // This runs even for a null room, clearing any empty-state view.
        activity.view_content?.hideEmptyView()
    }
}
