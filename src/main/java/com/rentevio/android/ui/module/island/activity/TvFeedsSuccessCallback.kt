/*
 * Wraps a loaded TV feed list, which may be null, in a successful TVListView.LoadDataResponse for
 * the callback.
 */
package com.rentevio.android.ui.module.island.activity

import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.tv.view.TVListView

class TvFeedsSuccessCallback(private val callback: (TVListView.LoadDataResponse) -> Unit) : (ArrayList<IslandTvFeedModel>?) -> Unit {
    override fun invoke(list: ArrayList<IslandTvFeedModel>?) {
        callback.invoke(TVListView.LoadDataResponse().apply {
            // The list is passed through as given, so a null list stays null.
            this.feeds = list
            this.success = true
            this.emptyParams = EmptyView.Params.genServerError()
        })
    }
}
