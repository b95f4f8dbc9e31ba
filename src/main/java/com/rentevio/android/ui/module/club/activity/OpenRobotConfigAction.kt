/*
 * Opens the robot config screen and hands it the activity's current club room through its Params
 * object.
 */
package com.rentevio.android.ui.module.club.activity

internal class OpenRobotConfigAction(private val activity: ClubRoomActivity) : () -> Unit {
  override fun invoke() {
    ClubRoomRobotConfigActivity.newInstance(activity, ClubRoomRobotConfigActivity.Params().apply {
      clubRoom = activity.clubRoom
    })
  }
}
