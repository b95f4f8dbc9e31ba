/*
 * Binds each UserProfile in a vlayout-backed list to a search-result row that shows a gradient
 * avatar, an optional identity badge, the nickname and the island ID. The view holder connects
 * both the avatar frame and the whole row to the adapter's dataProvider. That field is read when a
 * click happens, not when the row is bound, so a provider set or replaced after binding still
 * receives the selection. With no provider set, taps do nothing.
 */
package com.rentevio.android.ui.module.island.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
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

/******************************************************************
 *
 *  岛屿搜索结果中的用户列表，点击头像或条目时通过 DataProvider 回调选中的用户
 *
 ******************************************************************/
class IslandSearchUserAdapter(layoutHelper: LayoutHelper) : BaseAdapter4VLayout<UserProfile>(layoutHelper) {

    companion object {
        /**
         * Returned for every position by getItemViewType, so all rows share one holder and one
         * layout.
         */
        const val VIEW_TYPE = R.id.view_default_item
    }

    /**
     * Optional receiver of selected users; while null, taps on rows and avatars are ignored.
     */
    var dataProvider: DataProvider? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<UserProfile> {
        val inflate: View =
            LayoutInflater.from(parent.context).inflate(R.layout.activity_island_search_user_item, parent, false)
        return ViewHolder(inflate)
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder4VLayout<UserProfile>(itemView) {
        override fun initViewData(position: Int, userProfile: UserProfile) {
            // Each view lookup tolerates null, so a layout without that view skips that part of
            // binding instead of crashing.
            itemView.findViewById<FrameLayout?>(R.id.layout_avatar)?.let {
                it.click { dataProvider?.select(userProfile) }
            }
            itemView.findViewById<AvatarDoubleColorView?>(R.id.iv_avatar)?.let {
                it.setData(
                    userProfile.info.startColorStr,
                    userProfile.info.endColorStr,
                    userProfile.info.avatarBePng
                )
            }
            itemView.findViewById<ImageView?>(R.id.view_avatar_v_flag)?.let {
                val icon = userProfile.identity.icon
                // Visibility is set in both branches because holders are recycled. For example,
                // after a row with an icon, a row without one must hide the badge again.
                if (icon.isNullOrEmpty()) {
                    // 数据为空直接隐藏
                    it.visibility = View.GONE
                } else {
                    it.visibility = View.VISIBLE
                    Glide.with(it).load(icon).centerCrop().into(it)
                }
            }
            itemView.findViewById<TextView?>(R.id.tv_nickname)?.let {
                it.text = userProfile.info.nickname
            }
            itemView.findViewById<TextView?>(R.id.tv_intro)?.let {
                it.text = "岛ID：${userProfile.islandId}"
            }
            // The row and the avatar frame call the same callback, so tapping either one selects
            // the same user.
            itemView.click { dataProvider?.select(userProfile) }
        }
    }

    /**
     * An abstract class rather than an interface, so callers subclass it, for example with object
     * : DataProvider().
     */
    abstract class DataProvider {
        abstract fun select(userProfile: UserProfile)
    }
}
