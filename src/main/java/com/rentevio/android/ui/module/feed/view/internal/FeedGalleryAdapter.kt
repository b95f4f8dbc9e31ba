/*
 * Binds feeds into a list where every row is a FeedGalleryView. onCreateViewHolder hands each new
 * view the current dataProvider4FeedGallery. Binding stores the feed and an exposure-tracking flag
 * as view tags, then passes position, feed and params to the view.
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
import com.rentevio.android.ui.module.feed.view.internal.item.FeedGalleryView

class FeedGalleryAdapter(layoutHelper: LayoutHelper) : BaseAdapter4VLayout<Feed>(layoutHelper) {

    companion object {
        /**
         * Every position reports this single type, so all rows share one view pool.
         */
        const val VIEW_TYPE = R.id.view_feed_gallery
    }

    /** 数据监听 */
    var dataProvider4FeedGallery: FeedGalleryView.DataProvider? = null

    /** 列表的一些参数 */
    var params = FeedListView.Params()


    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<Feed> {
        val itemView = FeedGalleryView(parent.context)

        // Read only when the view is created; views built before the provider is assigned keep
        // null.
        itemView.dataProvider = dataProvider4FeedGallery

        return ViewHolder(itemView)
    }

    /** 列表ViewHolder */
    inner class ViewHolder(itemView: View) : BaseViewHolder4VLayout<Feed>(itemView) {



        /**
         * params is read on each bind, so a change to it shows up the next time a row is bound.
         */
        override fun initViewData(position: Int, feed: Feed) {
            // 将数据在控件中放一份
            itemView.setTag(R.id.view_tag_feed, feed)

            // 曝光埋点，数据放到了子项View
            itemView.setTag(R.id.view_tag_feed_track, true)

            (itemView as? FeedGalleryView)?.initViewData(position, feed, params)
        }

    }
}
