/*
 * Lists recommended users as selectable rows that show an avatar, an optional verification icon, a
 * nickname and a reason. A tap flips the UserProfile's selected flag, refreshPart swaps the check
 * icon, and dataProvider.click tells the host, which can then collect the picks with
 * getSelectedUsers.
 */
package com.rentevio.android.ui.module.login.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.bumptech.glide.Glide
import com.rentevio.android.R
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView

class RecommendUsersAdapter(layoutHelper: LayoutHelper) :
    BaseAdapter4VLayout<UserProfile>(layoutHelper) {

    var dataProvider: DataProvider? = null

    /**
     * Returns the selected profiles in list order, or an empty list when none is selected.
     */
    fun getSelectedUsers() = arrayListOf<UserProfile>().also { lst ->
        data.forEach {
            if (it.selected) {
                lst += it
            }
        }
    }

    override fun getItemViewType(position: Int) = VIEW_TYPE

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseViewHolder4VLayout<UserProfile> {
        return ViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(
                R.layout.activity_recommend_users_item,
                viewGroup,
                false
            )
        )
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder4VLayout<UserProfile>(itemView) {

        /**
         * Kept so refreshPart can redraw the check icon for the profile bound last without being
         * passed it.
         */
        var userProfile: UserProfile? = null

        override fun initViewData(position: Int, userProfile: UserProfile) {
            this.userProfile = userProfile
            // Reset on every bind so a reused row never keeps an earlier visibility.
            itemView.visibility = View.VISIBLE
            itemView.findViewById<AvatarDoubleColorView>(R.id.iv_avatar)?.setData(
                userProfile.info.startColorStr,
                userProfile.info.endColorStr,
                userProfile.info.avatarBePng
            )
            itemView.findViewById<ImageView>(R.id.view_avatar_v_flag)?.let {
                // The identity icon view is hidden for a null or empty icon; otherwise Glide loads
                // the icon center-cropped.
                if (userProfile.identity.icon.isNullOrEmpty()) {
                    it.visibility = View.GONE
                } else {
                    it.visibility = View.VISIBLE
                    Glide.with(it)
                        .load(userProfile.identity.icon)
                        .centerCrop()
                        .into(it)
                }
            }
            itemView.findViewById<TextView>(R.id.tv_nickname)?.let {
                it.text = userProfile.info.nickname
            }
            itemView.findViewById<TextView>(R.id.tv_info)?.let {
                it.text = userProfile.reason
            }
            refreshPart()
            // The click handler is replaced on each bind and captures this bind's profile, so a
            // reused row toggles the user it now shows rather than an earlier one.
            itemView.click {
                userProfile.selected = !userProfile.selected
                refreshPart()
                dataProvider?.click()
            }
        }

        fun refreshPart() {
            userProfile?.let { info ->
                itemView.findViewById<ImageView>(R.id.iv_selected)?.let {
                    it.setImageResource(
                        if (info.selected) R.drawable.icon_register_recommend_users_select_ed
                        else R.drawable.icon_register_recommend_users_select_un
                    )
                }
            }
        }
    }

    /**
     * Notified after every toggle with no arguments; the host reads the current selections through
     * getSelectedUsers.
     */
    abstract class DataProvider {
        abstract fun click()
    }

    companion object {
        const val VIEW_TYPE = R.id.view_default_item
    }
}
