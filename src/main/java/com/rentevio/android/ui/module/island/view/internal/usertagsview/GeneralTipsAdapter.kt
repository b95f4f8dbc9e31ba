/*
 * Adapter for a vlayout section that shows one fixed hint cell. Every position uses the same view
 * type, and the bound data is ignored because the two-line text is set on each bind rather than
 * taken from the item.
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

class GeneralTipsAdapter constructor(layoutHelper: LayoutHelper) :
    BaseAdapter4VLayout<Any>(layoutHelper) {

    companion object {
        /**
         * Using a resource id as the view type gives this adapter a value distinct from the other
         * adapters' types, since each R.id value is unique within the app.
         */
        const val VIEW_TYPE = R.id.view_discover_general_tips
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<Any> {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_user_tags_general_tips, parent, false)
        return ViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    inner class ViewHolder(view: View) : BaseViewHolder4VLayout<Any>(view) {

        override fun initViewData(position: Int, data: Any) {
            itemView.findViewById<TextView>(R.id.tv_tips)
                ?.let {
                    it.text = "在岛详情页中轻触「标记」按钮后\n将会出现在这里"
                }
        }

    }
}
