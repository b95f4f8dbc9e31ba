/*
 * Turns the score dialog's confirm into a presenter call that updates the current room's extra
 * score with the chosen value.
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.http.request.gateway.UpdateClubRoomExtScoreParams
import com.rentevio.android.ui.module.club.dialog.ClubRoomScoreDialog

class ClubRoomScoreOkListener(private val activity: ClubRoomActivity) : ClubRoomScoreDialog.OnClickListener() {
  override fun ok(ext_score: Int) {
    activity.clubRoomPresenter.updateClubRoomExtScore(UpdateClubRoomExtScoreParams().apply {
      id = activity.clubRoom.id
      // The parameter has the same name as the property, so this. is needed to set the property.
      this.ext_score = ext_score
    })
  }
}
