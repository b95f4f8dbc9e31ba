/*
 * Removes the chosen speaker from the notice by matching uid, then pushes the changed list back
 * into the speakers adapter.
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.http.response.model.ClubRoomUserProfile

class DeleteSpeakerAction(
    private val activity: CreateClubNoticeActivity,
    private val userProfile: ClubRoomUserProfile
) : Function0<Unit> {
    override fun invoke() {
        // find returns only the first speaker with that uid, so only that one is removed.
        val temp = activity.clubNotice.speaker.find { it.uid == userProfile.uid }
        activity.clubNotice.speaker.remove(temp)
        activity.speakersAdapter.setData(activity.clubNotice.speaker)
    }
}
