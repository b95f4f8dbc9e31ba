/*
 * Opens the audio mixing screen and hands it the activity's current club room through its Params
 * object.
 */
package com.rentevio.android.ui.module.club.activity

internal class OpenAudioMixingAction(private val activity: ClubRoomActivity) : () -> Unit {
  override fun invoke() {
    ClubRoomAudioMixingActivity.newInstance(activity, ClubRoomAudioMixingActivity.Params().apply {
      clubRoom = activity.clubRoom
    })
  }
}
