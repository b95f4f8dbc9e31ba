/*
 * Shows one category heading per string in a VLayout section, with a fixed R.id as the single view
 * type.
 */
package com.rentevio.android.ui.module.club.view.internal.listview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout

class CategoryAdapter(layoutHelper: LayoutHelper) : BaseAdapter4VLayout<String>(layoutHelper) {
	companion object {
		val VIEW_TYPE = R.id.view_club_room_area_category
	}

	override fun getItemViewType(position: Int): Int {
		return VIEW_TYPE
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<String> {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.view_club_room_list_category_item, parent, false)
		return ViewHolder(view)
	}

	inner class ViewHolder(view: View) : BaseViewHolder4VLayout<String>(view) {
		override fun initViewData(position: Int, data: String) {
			itemView.findViewById<TextView>(R.id.tv_category)?.apply {
				// The text is set first and visibility is read back from it, so a null or empty
				// string hides the heading with GONE and it takes no space.
				text = data
				visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
			}
		}
	}

}
