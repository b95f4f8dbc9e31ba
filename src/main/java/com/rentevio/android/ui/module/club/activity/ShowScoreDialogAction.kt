/*
 * Shows the score dialog for the current room; its confirm goes to ClubRoomScoreOkListener, which
 * sends the score update.
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.ui.module.club.dialog.ClubRoomScoreDialog

internal class ShowScoreDialogAction(private val activity: ClubRoomActivity) : () -> Unit {
  override fun invoke() {
    ClubRoomScoreDialog.show(activity, activity.clubRoom, ClubRoomScoreOkListener(activity))
  }
}
