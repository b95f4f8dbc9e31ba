/*
 * Binds each String item of a vlayout section to one category label inflated from the
 * user-category item layout. Every position reports the same view type, and the label hides itself
 * when the string is empty.
 */
package com.rentevio.android.ui.module.club.view.internal.contentview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout

/**
 * @Description: 直播间分类
 */
class AreaCategoryAdapter(layoutHelper : LayoutHelper) : BaseAdapter4VLayout<String>(layoutHelper) {

    companion object {
        /**
         * A resource id serves as the view type, so it differs from the VIEW_TYPE ids the sibling
         * adapters use.
         */
        const val VIEW_TYPE = R.id.view_club_room_content_area_category
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<String> {
        return ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                        R.layout.view_club_room_content_user_category_item, parent, false
                )
        )
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    inner class ViewHolder(view: View) : BaseViewHolder4VLayout<String>(view) {

        override fun initViewData(position: Int, data: String) {
            itemView.findViewById<TextView>(R.id.tv_category)?.let {
                it.text = data
                // Reads back the text just set, so an empty string hides the label with GONE and
                // frees its space.
                it.visibility = if (it.text.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        }
    }

}
