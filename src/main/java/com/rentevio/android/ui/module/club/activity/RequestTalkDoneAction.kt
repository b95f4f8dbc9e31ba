/*
 * Runs after a talk request completes: it switches the request icon to its requested image, then
 * calls handleBtnRequestTalkClick2CancelRequest on the activity.
 */
package com.rentevio.android.ui.module.club.activity

import android.widget.ImageView

import com.rentevio.android.R

internal class RequestTalkDoneAction(private val activity: ClubRoomActivity) : () -> Unit {
  override fun invoke() {
    activity.findViewById<ImageView>(R.id.icon_request_talk)
            ?.setImageResource(R.drawable.btn_club_room_request_talk_ed)
    activity.handleBtnRequestTalkClick2CancelRequest()
  }
}
