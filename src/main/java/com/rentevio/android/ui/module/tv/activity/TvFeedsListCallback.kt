/*
 * Handles a loaded page of related feeds: it removes the feed now playing from the page, records
 * the next-play position in the activity, and passes the rest on as a successful response.
 */
package com.rentevio.android.ui.module.tv.activity

import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.ui.module.tv.view.TVListView
import java.util.ArrayList

internal class TvFeedsListCallback(
        private val callback: (TVListView.LoadDataResponse) -> Unit,
        private val activity: TVPlayActivity) : ((ArrayList<IslandTvFeedModel>?) -> Unit) {
    override fun invoke(models: ArrayList<IslandTvFeedModel>?) {
        // Drop the feed that is playing now and remember where the next one sits in the list
        models?.let {
            for (index in 0 until models.size) {
                if (models[index].id == activity.feed.id) {
                    // Example: with 10 feeds already in the list view and the playing feed at
                    // index 3, nextPosition is 13; after removal, the feed that followed it takes
                    // index 3 of this page.
                    activity.nextPosition = activity.tvListView.getTVFeedCount() + index
                    models.removeAt(index)
                    // Stops at the first match, so only one copy is removed and no index shifts
                    // while iterating.
                    break
                }
            }
        }
        callback(
                TVListView.LoadDataResponse().also {
                    // A null page passes through as null feeds while still marked successful.
                    it.feeds = models
                    it.success = true
                    it.emptyParams = null
                }
        )
    }
}
