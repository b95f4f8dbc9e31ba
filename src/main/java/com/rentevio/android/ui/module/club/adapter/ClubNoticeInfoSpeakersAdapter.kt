/*
 * Binds club notice speaker entries to a RecyclerView with two kinds of row. getItemViewType marks
 * an entry as type 1 when its uid equals either of two fixed apply strings. onCreateViewHolder
 * turns type 1 into an ApplyViewHolder on the apply layout and any other type into a ViewHolder on
 * the speaker layout. Both holders pass the bound profile to onItemClickListener when the row is
 * tapped.
 */
package com.rentevio.android.ui.module.club.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.rentevio.android.R
import com.rentevio.android.http.response.model.ClubRoomUserProfile
import com.rentevio.android.ui.base.BaseAdapter4RecyclerView
import com.rentevio.android.ui.base.BaseViewHolder4RecyclerView
import com.rentevio.android.ui.extensions.click
import kotlinx.android.synthetic.main.activity_club_notice_info_speaker_item.view.*

class ClubNoticeInfoSpeakersAdapter : BaseAdapter4RecyclerView<ClubRoomUserProfile>() {

    inner class ViewHolder(itemView: View) : BaseViewHolder4RecyclerView<ClubRoomUserProfile>(itemView) {

        private var userProfile: ClubRoomUserProfile? = null

        override fun initViewData(position: Int, userProfile: ClubRoomUserProfile) {
            this.userProfile = userProfile

            // 主播头像
            run {
                itemView.iv_avatar?.setData(userProfile.info.startColorStr, userProfile.info.endColorStr, userProfile.info.avatarBePng)
            }

            // 用户认证
            val icon = userProfile.identity.icon
            // Both branches set the visibility, so a recycled row never keeps the badge of a
            // profile it showed earlier.
            if (icon.isNullOrEmpty()) {
                itemView.view_avatar_v_flag?.visibility = View.GONE
            } else {
                itemView.view_avatar_v_flag?.visibility = View.VISIBLE
                // Glide.with(view) ties the request to that view, and loading into the same view
                // again replaces any earlier request on it.
                Glide.with(itemView.view_avatar_v_flag).load(icon).centerCrop().into(itemView.view_avatar_v_flag)
            }

            // 用户昵称
            val nickname = userProfile.info.nickname
            // A null or empty nickname becomes a single space, so the label is never given empty
            // text.
            itemView.tv_nickname?.text = if (nickname.isNullOrEmpty()) " " else nickname
            itemView.tv_nickname?.requestLayout()

            // The listener is read when the tap happens, not at bind time, so it can be set after
            // rows are bound.
            itemView.click {
                onItemClickListener?.userProfile(userProfile)
            }

        }
    }

    // Row for the apply placeholder entries: it binds no profile data and only reports taps.
    inner class ApplyViewHolder(itemView: View) : BaseViewHolder4RecyclerView<ClubRoomUserProfile>(itemView) {

        override fun initViewData(position: Int, userProfile: ClubRoomUserProfile) {
            itemView.click {
                onItemClickListener?.userProfile(userProfile)
            }
        }
    }

    var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun userProfile(userProfile: ClubRoomUserProfile)
    }

    // Example: an entry with uid "deal_apply_speaker" gives 1, and an entry with a normal user uid
    // gives 0.
    override fun getItemViewType(position: Int): Int {
        return if (getItem(position).uid == "apply_speaker" ||
                getItem(position).uid == "deal_apply_speaker") 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4RecyclerView<ClubRoomUserProfile> {
        val viewHolder = when (viewType) {
            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.activity_club_notice_info_speaker_apply_item, parent, false)
                ApplyViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.activity_club_notice_info_speaker_item, parent, false)
                ViewHolder(view)
            }
        }
        return viewHolder
    }
}
