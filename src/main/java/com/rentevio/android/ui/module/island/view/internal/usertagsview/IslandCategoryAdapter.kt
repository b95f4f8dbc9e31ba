/*
 * Adapter for a vlayout section of category titles. Each item is one string, bound into the single
 * TextView of the category item layout, and all positions share one view type.
 */
package com.rentevio.android.ui.module.island.view.internal.usertagsview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout

class IslandCategoryAdapter constructor(layoutHelper: LayoutHelper) :
    BaseAdapter4VLayout<String>(layoutHelper) {

    companion object {
        const val VIEW_TYPE = R.id.view_island_category
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<String> {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_user_tags_category_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    inner class ViewHolder(view: View) : BaseViewHolder4VLayout<String>(view) {

        override fun initViewData(position: Int, data: String) {
            itemView.findViewById<TextView>(R.id.tv_island_category)?.let {
                it.text = data
                // An empty string collapses the row with GONE, so no blank header takes up space.
                // A later bind with text makes the row visible again, which matters because
                // holders are recycled.
                it.visibility = if (it.text.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        }
    }
}
