/*
 * Binds IslandTvFeedModel items to TvWaterFallView cells for a vlayout waterfall section under one
 * fixed view type, passing each cell its position, its model and the adapter's shared params.
 */
package com.rentevio.android.ui.module.tv.view.internal

import android.view.View
import android.view.ViewGroup

import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import com.rentevio.android.ui.module.tv.view.TVListView
import com.rentevio.android.ui.module.tv.view.internal.item.TvWaterFallView

/**
 * Island Tv 瀑布流 Adapter
 */
class TvWaterFallAdapter(layoutHelper: LayoutHelper) : BaseAdapter4VLayout<IslandTvFeedModel>(layoutHelper) {

    companion object {
        /** ViewType */
        const val VIEW_TYPE = R.id.view_tv_water_fall
    }

    /**
     * All holders share this object and read it when each cell binds, so it must be assigned
     * before data is bound for it to reach every cell.
     */
    var params: TVListView.Params = TVListView.Params()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<IslandTvFeedModel> {
        return ViewHolder(TvWaterFallView(parent.context))
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    inner class ViewHolder(view: View) : BaseViewHolder4VLayout<IslandTvFeedModel>(view) {

        override fun initViewData(position: Int, data: IslandTvFeedModel) {
            val tvWaterFallView = itemView
            // Holders made by onCreateViewHolder always pass this check; it only guards a holder
            // built around some other view, which then stays unbound.
            if (tvWaterFallView is TvWaterFallView) {
                tvWaterFallView.initViewData(position, data, params)
            }
        }

    }

}
