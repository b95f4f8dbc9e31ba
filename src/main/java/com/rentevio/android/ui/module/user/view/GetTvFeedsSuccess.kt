/*
 * Wraps a TV feed list, which may be null, as a successful TVListView.LoadDataResponse. Its
 * empty-state parameters are always the server-error ones, and no retry listener is set on them.
 */
package com.rentevio.android.ui.module.user.view

import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.tv.view.TVListView

class GetTvFeedsSuccess(private val callback: (TVListView.LoadDataResponse) -> Unit): (ArrayList<IslandTvFeedModel>?) -> Unit {
    override fun invoke(p1: ArrayList<IslandTvFeedModel>?) {
        callback(TVListView.LoadDataResponse().apply {
            this.feeds = p1
            this.success = true
            this.emptyParams = EmptyView.Params.genServerError()
        })
    }
}
