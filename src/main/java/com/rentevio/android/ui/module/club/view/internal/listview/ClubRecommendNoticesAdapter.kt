/*
 * Each item is a whole list of notices, drawn by one ClubRecommendNoticesView that is built in
 * code rather than inflated. update and delete search every item's list by notice id and change
 * that list in place. They then refresh the whole adapter, so the next bind passes the changed
 * list to showData.
 */
package com.rentevio.android.ui.module.club.view.internal.listview

import android.view.View
import android.view.ViewGroup

import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.response.model.ClubNotice
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import com.rentevio.android.ui.module.club.view.internal.listview.item.ClubRecommendNoticesView

class ClubRecommendNoticesAdapter(layoutHelper: LayoutHelper) : BaseAdapter4VLayout<ArrayList<ClubNotice>>(layoutHelper) {
	companion object {
		val VIEW_TYPE = R.id.view_club_recommend_notices
	}

	override fun getItemViewType(position: Int): Int {
		return VIEW_TYPE
	}

	fun update(clubNotice: ClubNotice) {
		// The break only leaves the inner loop, so a notice id found in several lists is replaced
		// in each of them, with one full refresh per match.
		for (position in 0 until itemCount) {
			val list = getItem(position)
			val listCount = list.size
			for (listPosition in 0 until listCount) {
				val item = list[listPosition]
				if (clubNotice.id == item.id) {
					// copyCustomVariable is called on the incoming notice, with the stored one as
					// argument, before the incoming notice takes its slot.
					clubNotice.copyCustomVariable(item)
					list[listPosition] = clubNotice
					notifyDataSetChanged()
					break
				}
			}
		}
	}

	fun delete(id: String) {
		for (position in 0 until itemCount) {
			val list = getItem(position)
			val listCount = list.size
			for (listPosition in 0 until listCount) {
				val item = list[listPosition]
				if (id == item.id) {
					// Breaking right after the removal matters: the list is now one shorter than
					// listCount, so going on would index past its end.
					list.remove(item)
					notifyDataSetChanged()
					break
				}
			}
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<ArrayList<ClubNotice>> {
		val view = ClubRecommendNoticesView(parent.context)
		return ViewHolder(view)
	}

	inner class ViewHolder(view: View) : BaseViewHolder4VLayout<ArrayList<ClubNotice>>(view) {
		override fun initViewData(position: Int, data: ArrayList<ClubNotice>) {
			// Always true for holders created by this adapter; the check guards the cast.
			if (itemView is ClubRecommendNoticesView) {
				(itemView as ClubRecommendNoticesView).showData(data)
			}
		}
	}
}
