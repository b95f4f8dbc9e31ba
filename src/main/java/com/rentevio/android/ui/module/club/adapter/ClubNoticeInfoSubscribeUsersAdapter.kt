/*
 * Shows at most eight subscribers of a club notice in a RecyclerView. Each row has an avatar, a
 * divider and a tap action that passes the user's profile to onItemClickListener. getItemCount
 * caps the count at eight, while originItemCount keeps the full list size. The binder compares the
 * two to mark the last visible row when more users exist.
 */
package com.rentevio.android.ui.module.club.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.rentevio.android.R
import com.rentevio.android.http.response.model.ClubNoticeSubscribeUsers
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.base.BaseAdapter4RecyclerView
import com.rentevio.android.ui.base.BaseViewHolder4RecyclerView
import com.rentevio.android.ui.extensions.click
import kotlinx.android.synthetic.main.activity_club_notice_info_subscribe_users_item.view.*

class ClubNoticeInfoSubscribeUsersAdapter : BaseAdapter4RecyclerView<ClubNoticeSubscribeUsers.User>() {

    inner class ViewHolder(itemView: View) : BaseViewHolder4RecyclerView<ClubNoticeSubscribeUsers.User>(itemView) {
        /**
         * On the last shown row, the more icon appears only when the list is longer than eight.
         * With 12 users, row 7 shows it; with 5 users, row 4 does not. The bottom divider is
         * hidden on that last row either way.
         */
        override fun initViewData(position: Int, user: ClubNoticeSubscribeUsers.User) {

            val userProfile = user.profile

            // 用户头像
            itemView.iv_avatar?.setData(userProfile.info.startColorStr, userProfile.info.endColorStr, userProfile.info.avatarBePng)

            // 更多图标
            itemView.iv_more_cover?.visibility = if (position + 1 == itemCount && originItemCount > itemCount) View.VISIBLE else View.GONE

            // 底部分割线
            itemView.view_split_bottom?.visibility = if (position + 1 == itemCount) View.GONE else View.VISIBLE

            itemView.click {
                onItemClickListener?.userProfile(userProfile)
            }
        }
    }

    override fun getItemCount(): Int {
        return Math.min(super.getItemCount(), 8)
    }

    private val originItemCount: Int get() = super.getItemCount()

    var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun userProfile(userProfile: UserProfile)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4RecyclerView<ClubNoticeSubscribeUsers.User> {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.activity_club_notice_info_subscribe_users_item, parent, false)
        return ViewHolder(view)
    }
}
