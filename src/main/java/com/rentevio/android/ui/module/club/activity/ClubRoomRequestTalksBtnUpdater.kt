/*
 * Sets the request-talks button from the pending request list, showing either a plain icon or the
 * first requester's avatar. Only the first entry's avatarBePng is read.
 */
package com.rentevio.android.ui.module.club.activity

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.rentevio.android.R
import com.rentevio.android.http.response.model.ClubRoomUserProfile
import com.rentevio.android.ui.extensions.setImage

class ClubRoomRequestTalksBtnUpdater(private val activity: ClubRoomActivity) : (ArrayList<ClubRoomUserProfile>?) -> Unit {
    override fun invoke(reqs: ArrayList<ClubRoomUserProfile>?) {
        // A null list is treated as empty, so both lead to the plain icon.
        val list = reqs ?: arrayListOf()
        val path = if (list.isEmpty()) "" else list[0].info.avatarBePng
        // Covers both an empty list and a first requester with no avatar path; either one falls
        // back to the icon.
        if (path.isNullOrEmpty()) {
            activity.findViewById<ImageView>(R.id.icon_request_talks)?.visibility = View.VISIBLE
            activity.findViewById<FrameLayout>(R.id.layout_avatar_request_talks)?.visibility = View.GONE
            // Clearing the drawable stops an earlier requester's avatar from showing again when
            // the layout reappears.
            activity.findViewById<ImageView>(R.id.iv_avatar_request_talks)?.setImageDrawable(null)
        } else {
            activity.findViewById<ImageView>(R.id.icon_request_talks)?.visibility = View.GONE
            activity.animRequestTalksBtn()
            activity.findViewById<FrameLayout>(R.id.layout_avatar_request_talks)?.visibility = View.VISIBLE
            activity.findViewById<ImageView>(R.id.iv_avatar_request_talks)
                    ?.setImage(url = path,
                            sizeOverride = true,
                            placeholderResId = R.drawable.default_avatar,
                            errorResId = R.drawable.default_avatar)
        }
    }
}
