/*
 * Runs once the talking update is done: it calls clubRoom with a callback that joins the channel
 * when the room arrives.
 */
package com.rentevio.android.ui.module.club.activity

internal class InitClubRoomTalkingDone(private val activity: ClubRoomActivity) : () -> Unit {
  override fun invoke() {
    activity.clubRoom(InitClubRoomJoinChannel(activity))
  }
}
