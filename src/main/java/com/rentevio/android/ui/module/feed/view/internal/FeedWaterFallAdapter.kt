/*
 * Turns a list of Feed items into waterfall cells for a virtual-layout list, each cell a
 * FeedWaterFallView. Every position reports the same view type. The data provider is attached when
 * a cell is created, and the shared params are passed in again on every bind.
 */
package com.rentevio.android.ui.module.feed.view.internal

import android.view.View
import android.view.ViewGroup
import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import com.rentevio.android.ui.module.feed.view.FeedListView
import com.rentevio.android.ui.module.feed.view.internal.item.FeedWaterFallView

class FeedWaterFallAdapter(layoutHelper: LayoutHelper) :
    BaseAdapter4VLayout<Feed>(layoutHelper) {

    /**
     * Read on each bind, so replacing it affects cells bound afterwards without recreating them.
     */
    var params = FeedListView.Params()

    var dataProvider4FeedWaterFall: FeedWaterFallView.DataProvider? = null

    companion object {
        const val VIEW_TYPE = R.id.view_feed_water_fall
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder4VLayout<Feed> {
        val context = parent.context
        val view = FeedWaterFallView(context).apply {
            // Read once, when the holder is created. Assign dataProvider4FeedWaterFall before the
            // list creates its first cells, or those cells keep a null provider.
            dataProvider = dataProvider4FeedWaterFall
        }
        return ViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    inner class ViewHolder(view: View) : BaseViewHolder4VLayout<Feed>(view) {

        override fun initViewData(position: Int, feed: Feed) {
            // Stores the bound Feed on the cell, plus a true flag under the feed-track key, so
            // code holding only the view can read them back.
            itemView.setTag(R.id.view_tag_feed, feed)
            itemView.setTag(R.id.view_tag_feed_track, true)
            (itemView as? FeedWaterFallView)?.initViewData(position, feed, params)
        }
    }
}
