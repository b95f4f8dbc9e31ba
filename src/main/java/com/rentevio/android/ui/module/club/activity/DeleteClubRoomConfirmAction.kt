/*
 * A callable action that, like DeleteClubRoomAction, just calls the activity's deleteClubRoom.
 */
package com.rentevio.android.ui.module.club.activity

internal class DeleteClubRoomConfirmAction(private val activity: ClubRoomActivity) : () -> Unit {
  override fun invoke() {
    activity.deleteClubRoom()
  }
}
