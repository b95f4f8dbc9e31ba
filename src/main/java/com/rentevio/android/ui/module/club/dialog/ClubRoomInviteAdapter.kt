/*
 * Builds the rows of a vlayout list that invites users, showing each UserProfile's avatar,
 * identity badge, online label and nickname. Each holder keeps the profile it is bound to, so
 * refreshClick can read the selection flag again after a tap. Tapping an unselected row passes the
 * profile and a callback to dataProvider. When the provider calls back, the profile is marked
 * selected, and refreshClick shows the selected overlay and swaps in a click handler that does
 * nothing.
 */
package com.rentevio.android.ui.module.club.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible

import com.alibaba.android.vlayout.LayoutHelper
import com.bumptech.glide.Glide
import com.rentevio.android.R
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView
import com.rentevio.android.ui.view.widget.GradientColorCircle

class ClubRoomInviteAdapter(layoutHelper: LayoutHelper) :
    BaseAdapter4VLayout<UserProfile>(layoutHelper) {

    companion object {
        /**
         * getItemViewType returns this for every position, so all rows share one holder type and
         * one layout.
         */
        const val VIEW_TYPE = R.id.view_club_room_invite_user
    }

    /**
     * Taps on unselected rows go here. While it is null, tapping does nothing.
     */
    var dataProvider: DataProvider? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<UserProfile> {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.dialog_club_room_invite_user_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    inner class ViewHolder(view: View) : BaseViewHolder4VLayout<UserProfile>(view) {
        /**
         * Held so that the provider's callback can set the selection flag and refresh without
         * looking up a position.
         */
        private var userProfile: UserProfile? = null

        override fun initViewData(position: Int, userProfile: UserProfile) {
            this.userProfile = userProfile

            // A row with no uid is hidden with INVISIBLE, so it still takes up its space in the
            // list.
            itemView.isInvisible = userProfile.uid.isNullOrEmpty()

            itemView.visibility =
                if (userProfile.uid.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE

            itemView.findViewById<AvatarDoubleColorView>(R.id.iv_avatar)
                ?.setData(
                    userProfile.info.startColorStr,
                    userProfile.info.endColorStr,
                    userProfile.info.avatarBePng
                )

            val icon = userProfile.identity.icon
            // With no identity icon the badge is removed from the layout (GONE). Otherwise Glide
            // loads the icon into it, cropped to fill.
            if (icon.isNullOrEmpty()) {
                itemView.findViewById<ImageView>(R.id.view_avatar_v_flag)?.visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.view_avatar_v_flag)?.visibility = View.VISIBLE
                Glide.with(itemView.findViewById<ImageView>(R.id.view_avatar_v_flag))
                    .load(icon)
                    .centerCrop()
                    .into(itemView.findViewById<ImageView>(R.id.view_avatar_v_flag))
            }

            itemView.findViewById<TextView>(R.id.tv_last_active)
                ?.isVisible = userProfile.isOnline

            // A null or empty nickname is shown as a single space.
            itemView.findViewById<TextView>(R.id.tv_nickname)
                ?.text = userProfile.info.nickname.takeIf { !it.isNullOrEmpty() } ?: " "
            itemView.findViewById<TextView>(R.id.tv_nickname)
                ?.requestLayout()

            itemView.findViewById<GradientColorCircle>(R.id.view_selected_color)?.setData(
                "#1FFF91",
                "#1FFF91",
                0.5f
            )
            // Runs on every bind because holders are recycled, and the overlay and click listener
            // left by the previous row must be replaced.
            refreshClick()
        }

        /**
         * Sets the overlay and the click handler from the current profile's selected flag. Nothing
         * happens if no profile has been bound yet.
         */
        private fun refreshClick() {
            userProfile?.let { userProfile ->
                if (userProfile.selected) {
                    itemView.findViewById<FrameLayout>(R.id.layout_selected)?.isVisible = true
                    itemView.click {

                    }
                } else {
                    itemView.findViewById<FrameLayout>(R.id.layout_selected)?.isVisible = false
                    itemView.click {
                        // The selection changes only when the provider calls the callback. The
                        // rebind that follows installs the do-nothing handler, so a later tap
                        // cannot send a second request.
                        dataProvider?.userProfile(userProfile, callback = {
                            userProfile.selected = true
                            refreshClick()
                        })
                    }
                }
            }
        }

    }

    /**
     * Supplied by the host. The callback confirms that the user was handled.
     */
    abstract class DataProvider {
        abstract fun userProfile(userProfile: UserProfile, callback: () -> Unit)
    }
}
