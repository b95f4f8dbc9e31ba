/*
 * Binds ClubRoom items to ClubRoomView instances built in code. For each bind it logs a GrowingIO
 * list event, then hands the room, its position and the shared params to the view.
 */
package com.rentevio.android.ui.module.club.view.internal.listview

import android.view.View
import android.view.ViewGroup

import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import com.rentevio.android.ui.module.club.view.ClubRoomListView
import com.rentevio.android.ui.module.club.view.internal.listview.item.ClubRoomView
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

class ClubRoomAdapter(layoutHelper: LayoutHelper) : BaseAdapter4VLayout<ClubRoom>(layoutHelper) {
	companion object {
		val VIEW_TYPE = R.id.view_club_room_item
	}

	override fun getItemViewType(position: Int): Int {
		return VIEW_TYPE
	}

	/**
	 * Copied into each ClubRoomView when that view is created, so it must be set before views are
	 * built. Changing it later leaves existing views with the old provider.
	 */
	var dataProvider4ClubRoomView: ClubRoomView.DataProvider? = null
	/**
	 * areaType and params are read at every bind, so a change reaches each item the next time it
	 * is bound.
	 */
	var areaType = ""
	var params = ClubRoomListView.Params()

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<ClubRoom> {
		val view = ClubRoomView(parent.context).apply {
			dataProvider = dataProvider4ClubRoomView
		}
		return ViewHolder(view)
	}

	inner class ViewHolder(view: View) : BaseViewHolder4VLayout<ClubRoom>(view) {
		override fun initViewData(position: Int, data: ClubRoom) {
			if (itemView is ClubRoomView) {
				// The tracking call runs before the view is filled and receives the current
				// areaType.
				GrowingIOTrackHelper.club_list(itemView, data, areaType)
				(itemView as ClubRoomView).initViewData(position, data, params)
			}
		}
	}
}
