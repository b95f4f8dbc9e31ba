/*
 * Backs a TV list view with the home page fragment. Page loads go to getTvFeeds, and single-feed
 * lookups go to getTvFeed, each with its callback passed through unchanged.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.ui.module.tv.view.TVListView

class HomePageTvDataProvider(private val fragment: HomePageFragment) : TVListView.DataProvider() {
    override fun loadData(params: TVListView.Params, callback: (TVListView.LoadDataResponse) -> Unit) {
        fragment.getTvFeeds(params, callback)
    }

    override fun getFeed(feedId: String, callback: (IslandTvFeedModel?) -> Unit) {
        fragment.getTvFeed(feedId = feedId, callback = callback)
    }
}
