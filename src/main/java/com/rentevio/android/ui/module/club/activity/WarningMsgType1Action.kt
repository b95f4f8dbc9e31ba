/*
 * Sends a warning-message request of type "1" for the current room; WarningMsgType2Action differs
 * only in sending type "2".
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.http.request.gateway.ClubRoomWarningMsgParams

internal class WarningMsgType1Action(private val activity: ClubRoomActivity) : () -> Unit {
  override fun invoke() {
    activity.warningMsgPresenter.clubRoomWarningMsg(ClubRoomWarningMsgParams().apply {
      id = activity.clubRoom.id
      type = "1"
    })
  }
}
