/*
 * Asks the activity to request talking, passing a follow-up that updates the button.
 */
package com.rentevio.android.ui.module.club.activity

internal class RequestTalkAction(private val activity: ClubRoomActivity) : () -> Unit {
  override fun invoke() {
    activity.requestTalk(RequestTalkDoneAction(activity))
  }
}
