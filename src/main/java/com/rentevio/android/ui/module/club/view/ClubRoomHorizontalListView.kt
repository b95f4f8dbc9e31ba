/*
 * Shows a horizontally scrolling row of club rooms built from a ClubRecommends result. The
 * constructor inflates the layout and binds a horizontal LinearLayoutManager and a lazily created
 * adapter to the RecyclerView. Setting dataProvider passes it straight to the adapter, so item
 * views can call joinRoom. showData turns the recommend and room lists into a flat list of typed
 * items and replaces the adapter's data with it.
 */
package com.rentevio.android.ui.module.club.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.response.model.ClubRecommends
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.module.club.view.internal.listview.ClubRoomHorizontalAdapter
import com.rentevio.android.ui.view.widget.RecyclerView4App

class ClubRoomHorizontalListView(context: Context, attrs: AttributeSet? = null) : BaseView(context, attrs) {

	private val listAdapter: ClubRoomHorizontalAdapter by lazy {
		ClubRoomHorizontalAdapter()
	}

	abstract class DataProvider {

		/**
		 * Set when the provider object is created, so each new provider gets its own timestamp.
		 */
		var timeMillis = System.currentTimeMillis()

		abstract fun joinRoom(clubRoom: ClubRoom, clubAreaType: String)
	}

	var dataProvider: DataProvider? = null
		set(value) {
			field = value
			// Assigning the provider also updates the adapter, so the provider can be swapped at
			// any time.
			listAdapter.dataProvider = value
		}

	init {
		LayoutInflater
			.from(context)
			.inflate(R.layout.view_club_room_horizontal_list, this, true)
		// -----------------------------------------------------------------------------------------
		findViewById<RecyclerView4App>(R.id.recycler_view)?.apply {
			layoutManager = LinearLayoutManager(context).apply {
				orientation = RecyclerView.HORIZONTAL
			}
			adapter = listAdapter
		}
	}

	fun showData(recommends: ClubRecommends?, isScrollToFirst: Boolean = false /* 是否滑到列表开头 */) {
		val recommendsData = recommends ?: ClubRecommends()
		val listItems = arrayListOf<ClubRoomHorizontalAdapter.ClubRoomItem>()
		// Wrapping the build in run lets return@run stop adding items while setData below still
		// runs, possibly with an empty list.
		run {
			if (recommendsData.recommend.isNullOrEmpty()) {
				// With no recommends, an empty list is kept unless isClubB is true and rooms
				// exist; then an islanderEmpty item is added and the rooms follow below.
				if (recommendsData.room.isNullOrEmpty() || !DbHelper.appConfig.isClubB) {
					return@run
				}
				listItems.add(ClubRoomHorizontalAdapter.ClubRoomItem().apply {
					type = "islanderEmpty"
				})
			} else {
				recommendsData.recommend?.forEach {
					listItems.add(ClubRoomHorizontalAdapter.ClubRoomItem().apply {
						type = "clubRoom"
						clubRoom = it
						clubAreaType = "首页-关系链区域"
					})
				}
				// Five or more recommends end the row with "more" and skip platform rooms. For
				// example, 5 recommends give 6 items.
				if (recommendsData.recommend!!.size >= 5) {
					listItems.add(ClubRoomHorizontalAdapter.ClubRoomItem().apply {
						type = "more"
					})
					return@run
				}
			}
			// For example, 3 recommends and 2 rooms with isClubB give 3 clubRoom, split, 2
			// clubRoom and more, which is 7 items.
			if (DbHelper.appConfig.isClubB) {
				if (!recommendsData.room.isNullOrEmpty()) {
					listItems.add(ClubRoomHorizontalAdapter.ClubRoomItem().apply {
						type = "split"
					})
					recommendsData.room?.forEach {
						listItems.add(ClubRoomHorizontalAdapter.ClubRoomItem().apply {
							type = "clubRoom"
							clubRoom = it
							clubAreaType = "首页-平台推荐区域"
						})
					}
				}
				listItems.add(ClubRoomHorizontalAdapter.ClubRoomItem().apply {
					type = "more"
				})
			}
		}
		listAdapter.setData(listItems)
		// -----------------------------------------------------------------------------------------
		if (isScrollToFirst && listItems.isNotEmpty()) {
			findViewById<RecyclerView4App>(R.id.recycler_view)?.scrollToPosition(0)
		}
	}
}
