/*
 * Implements TVListView.DataProvider by forwarding list loads and single-feed lookups, with their
 * callbacks, to UserView's getTvFeeds and getTvFeed, keeping no state of its own.
 */
package com.rentevio.android.ui.module.user.view

import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.ui.module.tv.view.TVListView

private class PagerTvDataProvider(private val userView: UserView) : TVListView.DataProvider() {

    override fun loadData(params: TVListView.Params, callback: (TVListView.LoadDataResponse) -> Unit) {
        userView.getTvFeeds(params, callback)
    }

    override fun getFeed(feedId: String, callback: (IslandTvFeedModel?) -> Unit) {
        userView.getTvFeed(feedId, callback)
    }
}
