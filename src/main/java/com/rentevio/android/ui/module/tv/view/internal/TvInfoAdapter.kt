/*
 * A vlayout adapter with one view type whose items are TvInfoView objects. Each holder is inflated
 * from view_tv_info, and binding adds the item view itself into that layout's layout_info
 * container.
 */
package com.rentevio.android.ui.module.tv.view.internal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import com.rentevio.android.ui.module.tv.view.internal.item.TvInfoView

/**
 * Island Tv Info Adapter
 */
class TvInfoAdapter(layoutHelper: LayoutHelper) : BaseAdapter4VLayout<TvInfoView>(layoutHelper) {

    companion object {
        /** ViewType */
        const val VIEW_TYPE = R.id.view_tv_info
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<TvInfoView> {
        val rootView = LayoutInflater.from(parent.context).inflate(R.layout.view_tv_info, parent, false)
        return ViewHolder(rootView)
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    inner class ViewHolder(view: View) : BaseViewHolder4VLayout<TvInfoView>(view) {

        override fun initViewData(position: Int, data: TvInfoView) {
            // Android allows a view only one parent, so the item is added only while it is
            // detached. An item that is already placed, for instance when the same holder is bound
            // again, is left where it is.
            if (data.parent == null) {
                itemView.findViewById<LinearLayout>(R.id.layout_info)?.addView(data as View)
            }
        }

    }

}
