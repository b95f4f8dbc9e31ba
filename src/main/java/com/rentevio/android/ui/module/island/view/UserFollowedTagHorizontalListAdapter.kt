/*
 * Adapter holding one item, a tag list, drawn as a UserFollowedTagHorizontalListView; an empty or
 * null list is passed on as null. Each showData call asks the next bind to scroll the row to its
 * start, and that bind then clears the request.
 */
package com.rentevio.android.ui.module.island.view

import android.view.View
import android.view.ViewGroup
import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout

class UserFollowedTagHorizontalListAdapter(layoutHelper: LayoutHelper) : BaseAdapter4VLayout<ArrayList<Tag>>(layoutHelper) {

    companion object {
        @JvmField
        val VIEW_TYPE = R.id.view_club_room_horizontal_item
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<ArrayList<Tag>> {
        return ViewHolder(UserFollowedTagHorizontalListView(parent.context))
    }

    fun showData(tags: ArrayList<Tag>?) {
        // Set before setSingleData so that the bind it triggers sees the request.
        isScrollToFirst = true
        setSingleData(if (tags.isNullOrEmpty()) null else tags)
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    private var isScrollToFirst = false

    inner class ViewHolder(view: View) : BaseViewHolder4VLayout<ArrayList<Tag>>(view) {
        override fun initViewData(position: Int, data: ArrayList<Tag>) {
            if (itemView is UserFollowedTagHorizontalListView) {
                (itemView as UserFollowedTagHorizontalListView).showData(data, isScrollToFirst)
                // Cleared after one bind, so later rebinds keep the row's current scroll position.
                isScrollToFirst = false
            }
        }
    }

}
