/*
 * Supplies a vlayout section whose rows all share one view type and one inflated layout, and whose
 * bound data is never read. Each bound row gets a click handler that opens the user visiting card
 * screen.
 */
package com.rentevio.android.ui.module.club.view.internal.listview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import com.rentevio.android.ui.module.user.activity.UserVisitingCardActivity

/**
 * The LayoutHelper is handed straight to the base adapter, which decides how this section is laid
 * out.
 */
class ClubRoomByIslanderEmptyAdapter(layoutHelper: LayoutHelper) : BaseAdapter4VLayout<Any>(layoutHelper) {

    companion object {
        const val VIEW_TYPE = R.id.view_club_room_by_islander_empty
    }

    /**
     * The same id is returned for every position, so this section never mixes row kinds.
     */
    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<Any> {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_club_room_list_by_islander_empty_item, parent, false))
    }

    inner class ViewHolder(view: View) : BaseViewHolder4VLayout<Any>(view) {

        /**
         * The data argument is ignored, and the click handler is attached again each time a row is
         * bound.
         */
        override fun initViewData(position: Int, data: Any) {
            itemView.click {
                it.context.let { context ->
                    UserVisitingCardActivity.newInstance(context)
                }
            }
        }

    }

}
