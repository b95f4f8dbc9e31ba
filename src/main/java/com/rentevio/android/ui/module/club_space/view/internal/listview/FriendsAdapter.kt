/*
 * Renders club-space profiles as three kinds of rows in a vlayout-driven list. getItemViewType
 * reads each item's profile uid, where the marker uids "slogan" and "share" pick the slogan and
 * share rows and any other uid picks a friend row, and onCreateViewHolder then inflates the
 * matching layout and holder. Each holder fills its views in initViewData. Share and slogan rows
 * ignore the item and only wire a click that opens an activity, while friend rows bind colors,
 * icon, avatar, nickname, online state and wording.
 */
package com.rentevio.android.ui.module.club_space.view.internal.listview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.gradientBackgroundLeftTop2RightBottom
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import com.rentevio.android.ui.module.club_space.activity.ClubSpaceRoomActivity
import com.rentevio.android.ui.module.club_space.activity.ClubSpaceShareActivity
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView
import com.rentevio.android.http.response.model.ClubSpaceUserProfile

class FriendsAdapter(layoutHelper: LayoutHelper) : BaseAdapter4VLayout<ClubSpaceUserProfile>(layoutHelper) {

    /**
     * Layout resource ids serve as the view type values, so the three types stay distinct ints
     * that getItemViewType and onCreateViewHolder must both use.
     */
    companion object {
        const val VIEW_TYPE_SHARE = R.id.view_club_space_list_friends_share_item // 分享助力
        const val VIEW_TYPE = R.id.view_club_space_list_friends_item // 朋友
        const val VIEW_TYPE_SLOGAN = R.id.view_club_space_list_friends_slogan_item // 身份口号
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        // The row type depends only on the uid string: an item whose profile uid is "slogan"
        // becomes a slogan row, and a real user uid falls through to VIEW_TYPE.
        return when (item.profile.uid) {
            "slogan" -> {
                VIEW_TYPE_SLOGAN
            }
            "share", "share" -> {
                VIEW_TYPE_SHARE
            }
            else -> {
                VIEW_TYPE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<ClubSpaceUserProfile> {
        // Any type besides share and slogan gets the friend layout, so a new type returned by
        // getItemViewType without its own branch here would render as a friend row.
        return when (viewType) {
            VIEW_TYPE_SHARE -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.view_club_space_list_friends_share_item, parent, false)
                ShareViewHolder(view)
            }
            VIEW_TYPE_SLOGAN -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.view_club_space_list_friends_slogan_item, parent, false)
                SloganViewHolder(view)
            }
            else -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.view_club_space_list_friends_item, parent, false)
                ViewHolder(view)
            }
        }
    }

    // 分享助力
    inner class ShareViewHolder(view: View) : BaseViewHolder4VLayout<ClubSpaceUserProfile>(view) {

        /**
         * The bound data is unused, and every bind rounds the corners again and replaces the click
         * listener, which opens the share screen with default Params.
         */
        override fun initViewData(position: Int, data: ClubSpaceUserProfile) {
            itemView.radius(8)
            itemView.click {
                ClubSpaceShareActivity.newInstance(it.context, ClubSpaceShareActivity.Params())
            }
        }
    }

    // 朋友
    inner class ViewHolder(view: View) : BaseViewHolder4VLayout<ClubSpaceUserProfile>(view) {

        override fun initViewData(position: Int, clubSpaceUserProfile: ClubSpaceUserProfile) {
            itemView.radius(8)

            val profile = clubSpaceUserProfile.profile

            // The background gradient runs from the profile's start color to its end color, using
            // the same value 8 as the item's corner rounding.
            itemView.findViewById<View>(R.id.view_background)
                ?.gradientBackgroundLeftTop2RightBottom(
                    intArrayOf(
                        profile.info.startColorInt,
                        profile.info.endColorInt
                    ),
                    8f
                )

            val icon = clubSpaceUserProfile.icon
            itemView.findViewById<ConstraintLayout>(R.id.layout_icon)?.apply {
                // The icon container is hidden when the icon is null or empty, but tv_icon is
                // still assigned below, so a recycled row never keeps an earlier icon text.
                visibility = if (icon.isNullOrEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
            itemView.findViewById<TextView>(R.id.tv_icon)?.apply {
                text = icon
            }

            itemView.findViewById<AvatarDoubleColorView>(R.id.iv_avatar)
                ?.setData(
                    profile.info.startColorStr,
                    profile.info.endColorStr,
                    profile.info.avatarBePng
                )

            itemView.findViewById<TextView>(R.id.tv_nickname)?.apply {
                // A null or empty nickname shows a single space instead of no text.
                text = profile.info.nickname.takeIf { !it.isNullOrEmpty() } ?: " "
            }

            itemView.findViewById<TextView>(R.id.tv_last_active)?.apply {
                // The last-active label shows only while isOnline() is true.
                visibility = if (profile.isOnline()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }

            // Asks the nickname view to be measured again now that its text and the visibility of
            // nearby views may have changed.
            itemView.findViewById<TextView>(R.id.tv_nickname)?.apply {
                requestLayout()
            }

            val wording = clubSpaceUserProfile.wording
            itemView.findViewById<TextView>(R.id.tv_wording)?.apply {
                // Missing wording clears the text to "", and the next block hides the view as
                // well.
                text = wording.takeIf { !it.isNullOrEmpty() } ?: ""
            }
            itemView.findViewById<TextView>(R.id.tv_wording)?.apply {
                visibility = if (wording.isNullOrEmpty()) View.GONE else View.VISIBLE
            }

            refreshPart()
        }

        fun refreshPart() {

        }
    }

    // 身份口号
    inner class SloganViewHolder(view: View) : BaseViewHolder4VLayout<ClubSpaceUserProfile>(view) {

        /**
         * Unlike the other holders, this row gets no corner rounding, and its click opens the room
         * screen with default Params whatever the data holds.
         */
        override fun initViewData(position: Int, data: ClubSpaceUserProfile) {
            itemView.click {
                ClubSpaceRoomActivity.newInstance(it.context, ClubSpaceRoomActivity.Params())
            }
        }
    }
}
