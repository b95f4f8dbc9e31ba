/*
 * Retry action that asks the activity to load the room again, reusing the original success and
 * finish callbacks.
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.http.response.model.ClubRoom

internal class ClubRoomRetry(private val activity: ClubRoomActivity, private val success: (ClubRoom) -> Unit, private val finish: () -> Unit) : () -> Unit {
    override fun invoke() {
        activity.clubRoom(success, finish)
    }
}
