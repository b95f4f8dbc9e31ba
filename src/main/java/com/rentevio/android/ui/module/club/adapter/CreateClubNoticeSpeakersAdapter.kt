/*
 * Lists the speakers chosen for a new club notice, each with an avatar, an optional badge icon, a
 * nickname and a delete button. The adapter never changes its own data. Delete taps and row taps
 * are passed to onItemClickListener, and the host must update the list itself.
 */
package com.rentevio.android.ui.module.club.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.rentevio.android.R
import com.rentevio.android.http.response.model.ClubRoomUserProfile
import com.rentevio.android.ui.base.BaseAdapter4RecyclerView
import com.rentevio.android.ui.base.BaseViewHolder4RecyclerView
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView

/**
 * 创建房间 -> 创建公告界面 发言用户列表适配器
 */
class CreateClubNoticeSpeakersAdapter : BaseAdapter4RecyclerView<ClubRoomUserProfile>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4RecyclerView<ClubRoomUserProfile> {
        val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.activity_create_club_notice_speakers_item,
                parent,
                false
        )
        return ViewHolder(itemView)
    }

    inner class ViewHolder(itemView: View) :
            BaseViewHolder4RecyclerView<ClubRoomUserProfile>(itemView) {

        override fun initViewData(position: Int, userProfile: ClubRoomUserProfile) {
            itemView.findViewById<AvatarDoubleColorView>(R.id.iv_avatar)
                    ?.setData(
                            userProfile.info.startColorStr,
                            userProfile.info.endColorStr,
                            userProfile.info.avatarBePng
                    )

            val vFlag = userProfile.identity.icon

            // The badge is shown and loaded only when the identity icon is non-empty. Otherwise it
            // is hidden, so a recycled row cannot keep an old badge.
            if (vFlag.isNullOrEmpty()) {
                itemView.findViewById<ImageView>(R.id.view_avatar_v_flag)?.visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.view_avatar_v_flag)?.visibility = android.view.View.VISIBLE
                Glide.with(itemView.findViewById<ImageView>(R.id.view_avatar_v_flag))
                        .load(vFlag)
                        .centerCrop()
                        .into(itemView.findViewById<ImageView>(R.id.view_avatar_v_flag))
            }

            // A null or empty nickname becomes a single space.
            itemView.findViewById<TextView>(R.id.tv_nickname)
                    ?.text = userProfile.info.nickname.run {
                        if (isNullOrEmpty()) {
                            " "
                        } else {
                            this
                        }
                    }

            // The first speaker never gets a delete button, so it cannot be removed through this
            // list. The other rows can be.
            itemView.findViewById<ImageView>(R.id.btn_delete_user)
                    ?.visibility = if (position == 0) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
            itemView.findViewById<ImageView>(R.id.btn_delete_user)
                    ?.click {
                        // This only reports the tap. The host must remove the user from the data
                        // and refresh the adapter.
                        onItemClickListener?.delete(userProfile)
                    }

            itemView.click {
                // The whole row opens the user's profile through the listener. This handler is
                // separate from the delete button's.
                onItemClickListener?.userProfile(userProfile)
            }
        }
    }

    /**
     * While this is null, row and delete taps are ignored.
     */
    var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun delete(userProfile: ClubRoomUserProfile)
        fun userProfile(userProfile: ClubRoomUserProfile)
    }

}
