/*
 * Builds the rows of a vlayout list of talk requests, showing each ClubRoomUserProfile's avatar,
 * badge, nickname, an info line and an approve button. The info line is made from three optional
 * parts: the energy count, the identity (icon and/or title) and the intro text. When an identity
 * is present it replaces the intro. The approve button calls dataProvider.requestThrough, whose
 * callback marks the profile selected and hides the button. Tapping the row itself calls
 * dataProvider.userProfile. The holders keep no state; listeners are set again on each bind and
 * capture the profile of that bind.
 */
package com.rentevio.android.ui.module.club.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible

import com.alibaba.android.vlayout.LayoutHelper
import com.bumptech.glide.Glide
import com.rentevio.android.R
import com.rentevio.android.http.response.model.ClubRoomUserProfile
import com.rentevio.android.ui.extensions.countFormat
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView

class ClubRoomRequestTalksAdapter(layoutHelper: LayoutHelper) :
    BaseAdapter4VLayout<ClubRoomUserProfile>(layoutHelper) {

    companion object {
        /**
         * Same id as ClubRoomInviteAdapter.VIEW_TYPE. It is returned for every position.
         */
        const val VIEW_TYPE = R.id.view_club_room_invite_user
    }

    /**
     * While it is null, taps on the row and on the approve button do nothing.
     */
    var dataProvider: DataProvider? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<ClubRoomUserProfile> {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.dialog_club_room_request_talks_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    inner class ViewHolder(view: View) : BaseViewHolder4VLayout<ClubRoomUserProfile>(view) {

        override fun initViewData(position: Int, userProfile: ClubRoomUserProfile) {
            // A row with no uid stays in the layout as a blank slot.
            itemView.isInvisible = userProfile.uid.isNullOrEmpty()

            itemView.findViewById<AvatarDoubleColorView>(R.id.iv_avatar)
                ?.setData(
                    userProfile.info.startColorStr,
                    userProfile.info.endColorStr,
                    userProfile.info.avatarBePng
                )

            val icon = userProfile.identity.icon
            if (icon.isNullOrEmpty()) {
                itemView.findViewById<ImageView>(R.id.view_avatar_v_flag)?.visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.view_avatar_v_flag)?.visibility = View.VISIBLE
                Glide.with(itemView.findViewById<ImageView>(R.id.view_avatar_v_flag))
                    .load(icon)
                    .centerCrop()
                    .into(itemView.findViewById<ImageView>(R.id.view_avatar_v_flag))
            }


            itemView.findViewById<TextView>(R.id.tv_nickname)
                ?.text = userProfile.info.nickname.takeIf { !it.isNullOrEmpty() } ?: " "
            itemView.findViewById<TextView>(R.id.tv_nickname)
                ?.requestLayout()

            // Each flag controls one part of the info line. The energy count appears only when
            // energy is positive.
            val isShowLike = userProfile.energy > 0
            val isShowIntro = !userProfile.info.intro.isNullOrEmpty()
            val isShowIdentityIcon = !userProfile.identity.icon.isNullOrEmpty()
            val isShowIdentityTitle = !userProfile.identity.title.isNullOrEmpty()
            // The identity block is shown if there is an icon, a title or both.
            val isShowIdentity = isShowIdentityIcon || isShowIdentityTitle

            // The count is followed by its label, then a separator only when identity or intro
            // text follows. For example, energy 12 with an intro and no identity gives the
            // formatted 12, the label and "  |  ", and then the intro.
            itemView.findViewById<TextView>(R.id.tv_like_count)
                ?.text = "${
                    userProfile.energy.countFormat()
                } 表态${if (isShowIdentity || isShowIntro) "  |  " else ""}"
            itemView.findViewById<TextView>(R.id.tv_like_count)
                ?.isVisible = isShowLike

            // The rounded corners are applied to the identity container on every bind.
            itemView.findViewById<LinearLayout>(R.id.layout_identity_title)
                ?.radius(2)

            itemView.findViewById<ImageView>(R.id.iv_identity_title_v_flag)
                ?.let {
                    // The icon view's visibility follows the icon flag. Its image comes from
                    // Glide.
                    it.isVisible = isShowIdentityIcon
                    Glide.with(it)
                        .load(userProfile.identity.icon)
                        .centerCrop()
                        .into(it)
                }

            itemView.findViewById<TextView>(R.id.tv_identity_title)
                ?.let {
                    it.isVisible = isShowIdentityTitle
                    it.text = userProfile.identity.title
                }

            itemView.findViewById<LinearLayout>(R.id.layout_identity_title)
                ?.isVisible = isShowIdentity

            // The intro appears only when there is no identity. If a profile has both a title and
            // an intro, only the title shows after the count.
            itemView.findViewById<TextView>(R.id.tv_intro)?.isVisible = !isShowIdentity && isShowIntro
            itemView.findViewById<TextView>(R.id.tv_intro)?.text = userProfile.info.intro

            // The whole info line is removed from the layout when none of the three parts is
            // present.
            itemView.findViewById<LinearLayout>(R.id.layout_info)?.isVisible = isShowLike || isShowIdentity || isShowIntro

            // Already approved rows keep the button's space but do not show it, including after a
            // rebind.
            itemView.findViewById<ImageView>(R.id.btn_request_talks_through)?.isInvisible =
                userProfile.selected

            itemView.findViewById<ImageView>(R.id.btn_request_talks_through)?.click {
                // The callback first updates the model, so the button stays hidden on later binds.
                // It then hides the button on this view at once.
                dataProvider?.requestThrough(userProfile) {
                    userProfile.selected = true
                    itemView.findViewById<ImageView>(R.id.btn_request_talks_through)?.isInvisible =
                        true
                }
            }

            // Tapping anywhere else on the row gives the profile to the provider, with no
            // callback.
            itemView.click {
                dataProvider?.userProfile(userProfile)
            }
        }

    }

    /**
     * Supplied by the host. The callback of requestThrough defaults to doing nothing, so callers
     * may leave it out.
     */
    abstract class DataProvider {
        abstract fun userProfile(userProfile: ClubRoomUserProfile)
        abstract fun requestThrough(
            userProfile: ClubRoomUserProfile,
            callback: () -> Unit = {}
        )
    }
}
