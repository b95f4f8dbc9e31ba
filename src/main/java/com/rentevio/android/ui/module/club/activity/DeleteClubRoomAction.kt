/*
 * A callable action that asks the owning activity to delete the current club room.
 */
package com.rentevio.android.ui.module.club.activity

internal class DeleteClubRoomAction(private val activity: ClubRoomActivity) : () -> Unit {
  override fun invoke() {
    activity.deleteClubRoom()
  }
}
