/*
 * Resets the request-talk icon to its default image, if the view exists, and then calls
 * handleBtnRequestTalkClick2Request on the activity.
 */
package com.rentevio.android.ui.module.club.activity

import android.widget.ImageView
import com.rentevio.android.R

internal class HandleBtnRequestTalkCancelAction(private val activity: ClubRoomActivity) : () -> Unit {

    override fun invoke() {
        activity.findViewById<ImageView>(R.id.icon_request_talk)?.setImageResource(R.drawable.btn_club_room_request_talk)
        activity.handleBtnRequestTalkClick2Request()
    }
}
