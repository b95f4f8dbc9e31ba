/*
 * Sends a warning-message request of type "2" for the current room and is otherwise the same as
 * WarningMsgType1Action.
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.http.request.gateway.ClubRoomWarningMsgParams

internal class WarningMsgType2Action(private val activity: ClubRoomActivity) : () -> Unit {
  override fun invoke() {
    activity.warningMsgPresenter.clubRoomWarningMsg(ClubRoomWarningMsgParams().apply {
      id = activity.clubRoom.id
      type = "2"
    })
  }
}
