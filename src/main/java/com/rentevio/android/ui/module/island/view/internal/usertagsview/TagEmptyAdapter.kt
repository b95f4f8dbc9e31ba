/*
 * Adapter for a vlayout section whose cells are plain rounded blocks from the empty-state layout.
 * The bound data is ignored, and every position shares one view type.
 */
package com.rentevio.android.ui.module.island.view.internal.usertagsview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import com.rentevio.android.utils.ResourceUtils

class TagEmptyAdapter constructor(layoutHelper: LayoutHelper) :
    BaseAdapter4VLayout<Any>(layoutHelper) {

    companion object {
        const val VIEW_TYPE = R.id.view_discover_user_tags_empty
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<Any> {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_user_tags_empty, parent, false)
        return ViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    inner class ViewHolder(view: View) : BaseViewHolder4VLayout<Any>(view) {

        override fun initViewData(position: Int, data: Any) {
            // The corner radius and background are applied on every bind rather than when the
            // holder is created, so each bound cell gets the radius of 8 and the white_3 color.
            itemView.radius(8)
            itemView.setBackgroundColor(ResourceUtils.getColor(R.color.white_3))
        }

    }
}
