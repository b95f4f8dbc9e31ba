/*
 * Passes media taps from linear feed items straight to FeedListView.showMedia, with the feed,
 * position, params and the detail and talk flags unchanged.
 */
package com.rentevio.android.ui.module.feed.view

import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.module.feed.view.internal.item.FeedLinearView

class FeedLinearDataProvider(private val feedListView: FeedListView) : FeedLinearView.DataProvider() {

    override fun showMedia(feed: Feed, position: Int, params: FeedListView.Params, isDetail: Boolean, isTalk: Boolean) {
        feedListView.showMedia(feed, position, params, isDetail, isTalk)
    }
}
