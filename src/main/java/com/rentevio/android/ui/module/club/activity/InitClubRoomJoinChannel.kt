/*
 * A room-load callback that ignores the room it receives and joins the channel;
 * InitClubRoomTalkingDone passes it after a talking update.
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.http.response.model.ClubRoom

internal class InitClubRoomJoinChannel(private val activity: ClubRoomActivity) : (ClubRoom) -> Unit {
  override fun invoke(data: ClubRoom) {
    activity.joinChannel()
  }
}
