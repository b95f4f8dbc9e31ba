/*
 * Second step of a recommend page load. It takes the island hot list, which may be null, and
 * requests feeds with it as islandHots, handing the list view's callback through unchanged.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.http.response.model.IslandHot
import com.rentevio.android.ui.module.feed.view.FeedListView

internal class HomePageRecommendLoadCallback(
        private val fragment: HomePageFragment,
        private val params: FeedListView.Params,
        private val callback: (FeedListView.LoadDataResponse) -> Unit
) : (ArrayList<IslandHot>?) -> Unit {

    override fun invoke(p1: ArrayList<IslandHot>?) {
        fragment.getFeeds(params, islandHots = p1, callback = callback)
    }
}
