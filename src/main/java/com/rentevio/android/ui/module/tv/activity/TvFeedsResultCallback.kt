/*
 * Processes a page of related feeds by removing the one currently playing, storing where the next
 * one sits in the activity's nextPosition, and returning the page as a success.
 */
package com.rentevio.android.ui.module.tv.activity

import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.ui.module.tv.view.TVListView
import java.util.ArrayList

internal class TvFeedsResultCallback(private val callback: (TVListView.LoadDataResponse) -> Unit, private val activity: TVPlayActivity) : ((ArrayList<IslandTvFeedModel>?) -> Unit) {
    override fun invoke(models: ArrayList<IslandTvFeedModel>?) {
        // Drop the feed that is playing now and remember where the next one sits in the list
        models?.let {
            for (index in 0 until models.size) {
                if (models[index].id == activity.feed.id) {
                    // The offset is the count already in the list view plus the match's index;
                    // e.g. 4 shown and a match at 0 gives 4.
                    activity.nextPosition = activity.tvListView.getTVFeedCount() + index
                    models.removeAt(index)
                    // Breaking right after removeAt keeps the loop from reading past the shortened
                    // list.
                    break
                }
            }
        }
        callback(
                TVListView.LoadDataResponse().also {
                    // If no feed matches, the page is returned whole and nextPosition is left
                    // unchanged.
                    it.feeds = models
                    it.success = true
                    it.emptyParams = null
                }
        )
    }
}
