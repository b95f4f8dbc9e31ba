/*
 * Wraps a loaded TV feed list in a successful TVListView.LoadDataResponse.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.tv.view.TVListView

/**
 * Passes a TVListView.LoadDataResponse object built from TV feeds to the callback.
 */
internal class TvFeedsCallback(private val callback: (TVListView.LoadDataResponse) -> Unit) : (ArrayList<IslandTvFeedModel>?) -> Unit {
    override fun invoke(arrayList: ArrayList<IslandTvFeedModel>?) {
        val r = TVListView.LoadDataResponse()
        // A null list is passed through, and the response is still marked successful.
        r.feeds = arrayList
        r.isSuccess = true

        // Unlike the error path, this server-error empty view gets no click listener here.
        val params = EmptyView.Params.genServerError()
        r.emptyParams = params

        callback(r)
    }

}
