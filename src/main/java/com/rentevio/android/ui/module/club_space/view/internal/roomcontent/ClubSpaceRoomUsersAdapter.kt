/*
 * Binds ClubSpaceUserProfile items into rows of a vlayout-based room member list. Every position
 * reports the same view type, so all rows share one holder class and one inflated layout. Each
 * bind looks up the row's views by id and fills a colour-gradient background, an optional text
 * badge, a two-colour avatar and the nickname, all taken from the profile's info.
 */
package com.rentevio.android.ui.module.club_space.view.internal.roomcontent

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.response.model.ClubSpaceUserProfile
import com.rentevio.android.ui.extensions.gradientBackgroundLeftTop2RightBottom
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView

class ClubSpaceRoomUsersAdapter(
    layoutHelper: LayoutHelper
) : BaseAdapter4VLayout<ClubSpaceUserProfile>(layoutHelper) {

    companion object {
        /**
         * Returned for every position by getItemViewType, so rows are never split into different
         * view types.
         */
        const val VIEW_TYPE = R.id.view_club_space_room_users_item
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<ClubSpaceUserProfile> {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        val view = inflater.inflate(R.layout.view_club_space_room_users_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    inner class ViewHolder(view: View) : BaseViewHolder4VLayout<ClubSpaceUserProfile>(view) {

        /**
         * Every lookup is null-safe, so a row layout that lacks one of these ids skips that part
         * of the bind instead of crashing.
         */
        override fun initViewData(position: Int, clubSpaceUserProfile: ClubSpaceUserProfile) {
            val profile = clubSpaceUserProfile.profile
            itemView.findViewById<View>(R.id.view_background)?.run {
                // The gradient runs from startColorInt at the top left to endColorInt at the
                // bottom right.
                gradientBackgroundLeftTop2RightBottom(
                    intArrayOf(profile.info.startColorInt, profile.info.endColorInt),
                    8F
                )
            }
            val icon = clubSpaceUserProfile.icon
            itemView.findViewById<ConstraintLayout>(R.id.layout_icon)?.run {
                // The badge container is hidden when icon is null or empty; tv_icon still receives
                // that null or empty text.
                isVisible = !icon.isNullOrEmpty()
            }
            itemView.findViewById<TextView>(R.id.tv_icon)?.run {
                this.text = icon
            }
            itemView.findViewById<AvatarDoubleColorView>(R.id.iv_avatar)?.run {
                setData(profile.info.startColorStr, profile.info.endColorStr, profile.info.avatarBePng)
            }
            // A blank nickname is shown as a single space
            val nickname = profile.info.nickname.takeUnless { it.isNullOrEmpty() } ?: " "
            itemView.findViewById<TextView>(R.id.tv_nickname)?.run {
                this.text = nickname
            }

            // Runs at the end of every bind, after all fields above are set.
            refreshPart()
        }

        fun refreshPart() {
        }
    }
}
