/*
 * Handles taps in the speakers list. delete asks for confirmation in a tips dialog ("remove this
 * guest?") and runs DeleteSpeakerAction only when OK is pressed. Tapping a profile opens
 * UserActivity for that user.
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.http.response.model.ClubRoomUserProfile
import com.rentevio.android.ui.dialog.TipsDialog
import com.rentevio.android.ui.module.club.adapter.CreateClubNoticeSpeakersAdapter
import com.rentevio.android.ui.module.user.activity.UserActivity

class SpeakerItemClickListener(private val activity: CreateClubNoticeActivity) :
    CreateClubNoticeSpeakersAdapter.OnItemClickListener {
    override fun delete(userProfile: ClubRoomUserProfile) {
        TipsDialog.showTipsDialog(
            activity,
            "确定移除该嘉宾？",
            cancel = "取消",
            ok = "确定",
            okCallback = DeleteSpeakerAction(activity, userProfile)
        )
    }

    override fun userProfile(userProfile: ClubRoomUserProfile) {
        UserActivity.newInstance(activity, UserActivity.Params().apply {
            this.userProfile = userProfile
            // Passes "other" as the value of from to UserActivity.
            from = "其他"
        })
    }
}
