/*
 * Feeds a horizontal RecyclerView whose items are ClubRoomItem wrappers, each tagged by a type
 * string. getItemViewType turns that string into an int, and onCreateViewHolder uses the int to
 * choose a layout and holder class. Club room entries are drawn by a ClubRoomHorizontalView built
 * in code. The islander-empty, split and "more" entries come from inflated layouts. The adapter's
 * dataProvider is passed to each club room view when that view is created.
 */
package com.rentevio.android.ui.module.club.view.internal.listview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.rentevio.android.R
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.ui.base.BaseAdapter4RecyclerView
import com.rentevio.android.ui.base.BaseViewHolder4RecyclerView
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.module.club.activity.ClubListActivity
import com.rentevio.android.ui.module.club.view.ClubRoomHorizontalListView
import com.rentevio.android.ui.module.club.view.internal.listview.item.ClubRoomHorizontalView
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

import java.io.Serializable

/**
 * All four holder kinds bind through initViewData and get the ClubRoomItem at their position.
 */
class ClubRoomHorizontalAdapter : BaseAdapter4RecyclerView<ClubRoomHorizontalAdapter.ClubRoomItem>() {

    /**
     * This is only read in onCreateViewHolder, so it must be set before holders are created. Views
     * built earlier keep the value they were given.
     */
    var dataProvider: ClubRoomHorizontalListView.DataProvider? = null

    /**
     * The checks run in order and the first match wins. TYPE_CLUB_ROOM and any unknown type,
     * including the default empty string, fall through to 0. For example, an item with type "more"
     * gives 3, and one with type "" gives 0.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when {
            item.isIslanderEmpty() -> 1
            item.isSplit() -> 2
            item.isMore() -> 3
            else -> 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4RecyclerView<ClubRoomItem> {
        when (viewType) {
            1 -> return IslanderEmptyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_club_room_horizontal_list_by_islander_empty_item, parent, false))
            2 -> return SplitViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_club_room_horizontal_list_split_item, parent, false))
            3 -> return MoreViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_club_room_horizontal_list_more_item, parent, false))
            else -> return ViewHolder(ClubRoomHorizontalView(parent.context).apply {
                this.dataProvider = this@ClubRoomHorizontalAdapter.dataProvider
            })
        }

    }

    inner class ViewHolder(itemView: View) : BaseViewHolder4RecyclerView<ClubRoomItem>(itemView) {

        override fun initViewData(position: Int, clubRoomItem: ClubRoomItem) {
            // Only view type 0 builds a ClubRoomHorizontalView, so this check lets other holders
            // fall through without binding. itemCount is passed on so the view can tell where the
            // item sits in the list.
            if (itemView is ClubRoomHorizontalView) {
                GrowingIOTrackHelper.club_list(itemView, clubRoomItem.clubRoom, clubRoomItem.clubAreaType)
                (itemView as ClubRoomHorizontalView).initViewData(position, itemCount, clubRoomItem)
            }
        }

    }

    inner class IslanderEmptyViewHolder(itemView: View) : BaseViewHolder4RecyclerView<ClubRoomItem>(itemView) {

        override fun initViewData(position: Int, clubRoomItem: ClubRoomItem) {
            // The top separator is shown only when this placeholder is the first item in the list.
            itemView.findViewById<View>(R.id.view_islander_empty_split_top)?.run { visibility = if (position == 0) View.VISIBLE else View.GONE }
            // All four corner views get the same 1.5f value from the radius extension on every
            // bind.
            itemView.findViewById<View>(R.id.view_oval_left_top)?.radius(1.5f)
            itemView.findViewById<View>(R.id.view_oval_right_top)?.radius(1.5f)
            itemView.findViewById<View>(R.id.view_oval_right_bottom)?.radius(1.5f)
            itemView.findViewById<View>(R.id.view_oval_left_bottom)?.radius(1.5f)
        }

    }

    inner class SplitViewHolder(itemView: View) : BaseViewHolder4RecyclerView<ClubRoomItem>(itemView) {

        /**
         * Nothing to bind; the split item is fully described by its layout.
         */
        override fun initViewData(position: Int, clubRoomItem: ClubRoomItem) {
        }

    }

    inner class MoreViewHolder(itemView: View) : BaseViewHolder4RecyclerView<ClubRoomItem>(itemView) {

        override fun initViewData(position: Int, clubRoomItem: ClubRoomItem) {
            itemView.click {
                // The string is passed unchanged as exposureSonPath and handed to ClubListActivity
                // with the params.
                ClubListActivity.Params().apply {
                    exposureSonPath = "点击“全部”"
                }.let { params ->
                    ClubListActivity.newInstance(it.context, params)
                }
            }
        }

    }

    /**
     * This is a plain holder with no constructor arguments, so callers build it and then set type,
     * plus clubRoom and clubAreaType for club room entries.
     */
    class ClubRoomItem : Serializable {

        companion object {
            const val TYPE_CLUB_ROOM = "clubRoom"
            const val TYPE_ISLANDER_EMPTY = "islanderEmpty"
            const val TYPE_SPLIT = "split"
            const val TYPE_MORE = "more"
        }

        /**
         * The type is compared against the TYPE_ constants; any other value is drawn as a club
         * room card.
         */
        var type: String = ""
        var clubRoom: ClubRoom? = null
        /**
         * This is passed with clubRoom both to the tracking call and, inside the item, to the card
         * view.
         */
        var clubAreaType: String = ""

        fun isClubRoom(): Boolean {
            return TYPE_CLUB_ROOM == type
        }

        fun isIslanderEmpty(): Boolean {
            return TYPE_ISLANDER_EMPTY == type
        }

        fun isSplit(): Boolean {
            return TYPE_SPLIT == type
        }

        fun isMore(): Boolean {
            return TYPE_MORE == type
        }

    }

}
