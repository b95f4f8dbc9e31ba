/*
 * Adapts a list of banners to one vlayout section. Each holder wraps a BannersView, binding hands
 * the whole list to the view's showData, and the holder's onDestroy forwards to the view so its
 * auto-paging loop stops.
 */
package com.rentevio.android.ui.module.club.view

import android.view.View
import android.view.ViewGroup
import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Banner
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout

class BannersAdapter(layoutHelper: LayoutHelper) : BaseAdapter4VLayout<ArrayList<Banner>>(layoutHelper) {

    companion object {
        /**
         * A resource id serves as the view type, so this section gets a value separate from other
         * sections' ids.
         */
        val VIEW_TYPE: Int = R.id.view_banners
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<ArrayList<Banner>> {
        val view: View = BannersView(parent.context)
        return ViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    inner class ViewHolder(view: View) : BaseViewHolder4VLayout<ArrayList<Banner>>(view) {

        override fun initViewData(position: Int, data: ArrayList<Banner>) {
            if (itemView is BannersView) {
                (itemView as BannersView).showData(data)
            }
        }

        /**
         * Forwards teardown to the banner view, which cancels its paging coroutine.
         */
        fun onDestroy() {
            if (itemView is BannersView) {
                (itemView as BannersView).onDestroy()
            }
        }
    }
}
