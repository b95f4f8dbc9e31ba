/*
 * Shows a vlayout list of users applying to speak, with one row layout for every item. The adapter
 * inflates each row and binds its avatar colors, identity icon, nickname and a "through" button.
 * Taps are passed on to an optional DataProvider, which receives the row's UserProfile. When the
 * provider invokes the callback from requestThrough, that row's button is hidden.
 */
package com.rentevio.android.ui.module.club.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.vlayout.LayoutHelper
import com.bumptech.glide.Glide
import com.rentevio.android.R
import com.rentevio.android.http.response.model.ClubNoticeApplySpeakers
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView
import kotlinx.android.synthetic.main.dialog_club_notice_apply_speakers_item.view.*

class ClubNoticeApplySpeakersAdapter(layoutHelper: LayoutHelper) :
    BaseAdapter4VLayout<ClubNoticeApplySpeakers.ApplySpeaker>(layoutHelper) {
    companion object {
        /**
         * Uses a layout resource id as the only view type, so every row shares one holder kind.
         */
        const val VIEW_TYPE = R.id.dialog_club_notice_apply_speakers_item
    }

    // Left null, both button and row taps do nothing.
    var dataProvider: DataProvider? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder4VLayout<ClubNoticeApplySpeakers.ApplySpeaker> {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.dialog_club_notice_apply_speakers_item,
                parent,
                false
            )
        )
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    inner class ViewHolder(view: View) :
        BaseViewHolder4VLayout<ClubNoticeApplySpeakers.ApplySpeaker>(view) {
        override fun initViewData(position: Int, data: ClubNoticeApplySpeakers.ApplySpeaker) {
            val userProfile = data.profile
            itemView.iv_avatar?.setData(
                userProfile.info.startColorStr,
                userProfile.info.endColorStr,
                userProfile.info.avatarBePng
            )
            val icon = userProfile.identity.icon
            // A null or empty identity icon hides the flag view; otherwise Glide loads it
            // center-cropped.
            if (icon.isNullOrEmpty()) {
                itemView.view_avatar_v_flag?.visibility = View.GONE
            } else {
                itemView.view_avatar_v_flag?.visibility = View.VISIBLE
                Glide.with(itemView.view_avatar_v_flag)
                    .load(icon)
                    .centerCrop()
                    .into(itemView.view_avatar_v_flag)
            }

            // A null or empty nickname becomes a single space.
            itemView.tv_nickname?.text = userProfile.info.nickname.let { nn ->
                if (nn.isNullOrEmpty()) {
                    " "
                } else {
                    nn
                }
            }
            // INVISIBLE, not GONE, keeps the button's space in the row after the callback runs.
            itemView.btn_apply_speaker_through?.let { view ->
                view.radius(12)
                view.click {
                    dataProvider?.requestThrough(userProfile) {
                        itemView.btn_apply_speaker_through?.visibility = View.INVISIBLE
                    }
                }
            }
            // A tap anywhere else on the row hands the profile to userProfile.
            itemView.click {
                dataProvider?.userProfile(userProfile)
            }
        }
    }

    abstract class DataProvider {
        /**
         * The callback defaults to a no-op; the adapter always passes one that hides the row's
         * button.
         */
        abstract fun requestThrough(userProfile: UserProfile, callback: () -> Unit = {})
        abstract fun userProfile(userProfile: UserProfile)
    }
}
