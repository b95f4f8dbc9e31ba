/*
 * Supplies a single vlayout row holding a ClubRoomHorizontalListView for club recommendations.
 * showData stores the recommendations and a scroll-to-first flag in the adapter. The bound holder
 * reads both from the adapter rather than from its String item, which only marks whether the row
 * has data.
 */
package com.rentevio.android.ui.module.club.view

import android.view.View
import android.view.ViewGroup
import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.response.model.ClubRecommends
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout

class ClubRoomHorizontalListAdapter(layoutHelper: LayoutHelper) : BaseAdapter4VLayout<String>(layoutHelper) {

    companion object {
        val VIEW_TYPE: Int = R.id.view_club_room_horizontal_item
    }

    /**
     * Handed to each view when its holder is created, so it must be set before that point;
     * replacing it later does not reach existing views.
     */
    var dataProvider: ClubRoomHorizontalListView.DataProvider? = null
    private var clubRecommends: ClubRecommends? = null
    private var isScrollToFirst = false

    fun showData(clubRecommends: ClubRecommends?) {
        this.clubRecommends = clubRecommends
        isScrollToFirst = true
        // The item is an empty string when recommend is non-empty, or when the app config has
        // isClubB and room is non-empty; otherwise the item is null.
        setSingleData(if (clubRecommends?.recommend.isNullOrEmpty().not() || (DbHelper.getAppConfig().isClubB && clubRecommends?.room.isNullOrEmpty().not())) "" else null)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<String> {
        val view: View = ClubRoomHorizontalListView(parent.context).also {
            it.dataProvider = dataProvider
        }
        return ViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    inner class ViewHolder(view: View) : BaseViewHolder4VLayout<String>(view) {

        override fun initViewData(position: Int, data: String) {
            if (itemView is ClubRoomHorizontalListView) {
                (itemView as ClubRoomHorizontalListView).showData(clubRecommends, isScrollToFirst)
                // Cleared after use, so only the first bind after each showData call passes true.
                isScrollToFirst = false
            }
        }
    }
}
