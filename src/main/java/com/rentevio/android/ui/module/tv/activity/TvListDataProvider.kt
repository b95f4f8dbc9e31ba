/*
 * Supplies data to TVListView by handing each loadData request, with its params and callback
 * unchanged, to the activity's getTvFeeds.
 */
package com.rentevio.android.ui.module.tv.activity

import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.ui.module.tv.view.TVListView

class TvListDataProvider(private val activity: TVPlayActivity) :
    TVListView.DataProvider() {
    override fun loadData(params: TVListView.Params, callback: (TVListView.LoadDataResponse) -> Unit) {
        // This class never calls the callback itself; getTvFeeds receives it as given.
        activity.getTvFeeds(params, callback)
    }

    override fun getFeed(feedId: String, callback: (IslandTvFeedModel?) -> Unit) {
    }
}
