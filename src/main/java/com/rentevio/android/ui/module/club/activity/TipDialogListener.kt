/*
 * Forwards the params filled in by the tip dialog to the tip presenter, after stamping them with
 * the current room's id.
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.http.request.gateway.ClubRoomTipParams
import com.rentevio.android.ui.module.club.dialog.ClubRoomTipDialog

class TipDialogListener(private val activity: ClubRoomActivity) : ClubRoomTipDialog.OnClickListener() {
  override fun ok(obj: ClubRoomTipParams) {
    activity.tipPresenter.clubRoomTip(obj.apply {
      // apply changes the dialog's object in place, so any room_id it already held is overwritten.
      room_id = activity.clubRoom.id
    })
  }
}
