/*
 * Inflates a fixed header layout as a VLayout section with a single view type; everything it shows
 * comes from the layout itself.
 */
package com.rentevio.android.ui.module.club.view.internal.listview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout

class ClubRecommendNoticesTopAdapter(layoutHelper: LayoutHelper) : BaseAdapter4VLayout<String>(layoutHelper) {
	companion object {
		val VIEW_TYPE = R.id.view_club_recommend_notices_top
	}

	override fun getItemViewType(position: Int): Int {
		return VIEW_TYPE
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<String> {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.view_club_recommend_notices_top, parent, false)
		return ViewHolder(view)
	}

	inner class ViewHolder(view: View) : BaseViewHolder4VLayout<String>(view) {
		/**
		 * The string item is ignored, and binding leaves the inflated views exactly as they were.
		 */
		override fun initViewData(position: Int, data: String) {

		}
	}
}
