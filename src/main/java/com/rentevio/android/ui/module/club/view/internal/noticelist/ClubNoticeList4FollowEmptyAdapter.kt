/*
 * Adds a vLayout adapter section that shows the follow list's empty-state row: a fixed layout with
 * no data bound into it.
 */
package com.rentevio.android.ui.module.club.view.internal.noticelist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout

class ClubNoticeList4FollowEmptyAdapter(layoutHelper: LayoutHelper) : BaseAdapter4VLayout<Any>(layoutHelper) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<Any> {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_club_notice_list_4_follow_empty_item, parent, false))
    }

    /**
     * Every position reports the same view type, whatever item sits there.
     */
    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    inner class ViewHolder(view: View) : BaseViewHolder4VLayout<Any>(view) {
        override fun initViewData(position: Int, data: Any) {
        }
    }

    companion object {
        /**
         * A resource id is unique within the app, so using one as the view type keeps this type
         * apart from others in a shared vLayout pool.
         */
        const val VIEW_TYPE = R.id.view_club_notice_list_4_follow_empty
    }
}
