/*
 * Puts one island-calendar block on a vlayout page. The adapter's single data item is a whole list
 * of IslandHot entries, and its holder passes that list to an IslandCalendarView, which lays out
 * and shows the rows itself.
 */
package com.rentevio.android.ui.module.feed.view.islandCalendar

import android.view.View
import android.view.ViewGroup
import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.response.model.IslandHot
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout

class IslandCalendarAdapter(layoutHelper: LayoutHelper) : BaseAdapter4VLayout<ArrayList<IslandHot>>(layoutHelper) {

    companion object {
        const val VIEW_TYPE = R.id.view_island_calendar
    }

    inner class ViewHolder(view: View) : BaseViewHolder4VLayout<ArrayList<IslandHot>>(view) {
        override fun initViewData(position: Int, data: ArrayList<IslandHot>) {
            (itemView as? IslandCalendarView)?.apply {
                showData(data)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<ArrayList<IslandHot>> {
        val view = IslandCalendarView(parent.context)
        return ViewHolder(view)
    }

    /**
     * Every position reports the same type, so every holder wraps the IslandCalendarView built in
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }
}
