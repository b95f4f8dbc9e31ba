/*
 * A room-load callback with the same effect as InitClubRoomJoinChannel, used when the role cannot
 * talk.
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.http.response.model.ClubRoom

internal class InitClubRoomJoinOnLoad(private val activity: ClubRoomActivity) : (ClubRoom) -> Unit {
  override fun invoke(data: ClubRoom) {
    activity.joinChannel()
  }
}
