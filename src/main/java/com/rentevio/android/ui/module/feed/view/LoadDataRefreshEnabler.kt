/*
 * Sets pull-to-refresh on the view_refresh SmartRefreshLayout to match feedListView.canRefresh,
 * and changes nothing if that view is not found.
 */
package com.rentevio.android.ui.module.feed.view

import com.rentevio.android.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

internal class LoadDataRefreshEnabler(private val feedListView: FeedListView) : () -> Unit {

    override fun invoke() {
        feedListView.findViewById<SmartRefreshLayout>(R.id.view_refresh)?.setEnableRefresh(feedListView.canRefresh)
    }
}
