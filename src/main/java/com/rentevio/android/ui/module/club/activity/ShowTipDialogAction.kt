/*
 * Shows the tip dialog; TipDialogListener handles its confirm and sends the tip request.
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.ui.module.club.dialog.ClubRoomTipDialog

internal class ShowTipDialogAction(private val activity: ClubRoomActivity) : () -> Unit {
  override fun invoke() {
    ClubRoomTipDialog.show(activity, TipDialogListener(activity))
  }
}
