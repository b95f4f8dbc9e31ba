/*
 * Builds one FeedListView page for each pager tab. It fills the page's params from that tab and
 * gives every page the same list data provider.
 */
package com.rentevio.android.ui.module.feed.view.internal

import android.view.View
import android.view.ViewGroup
import com.rentevio.android.ui.base.BasePagerAdapter
import com.rentevio.android.ui.module.feed.view.FeedListView
import com.rentevio.android.ui.module.feed.view.FeedViewPagerView

class FeedPagerAdapter : BasePagerAdapter<FeedViewPagerView.Tab>() {

    var dataProvider4FeedList: FeedListView.DataProvider? = null

    override fun itemView(container: ViewGroup, position: Int, tab: FeedViewPagerView.Tab): View {
        val context = container.context
        val view = FeedListView(context)
        val params = FeedListView.Params()
        params.scene = tab.scene
        params.feedTab = tab
        // Joins the tab's origin and its sub-tab name with a hyphen, so "home" and "Hot" give
        // "home-Hot". If there is no sub-tab, the Kotlin template writes the text "null" after the
        // hyphen.
        params.from = "${tab.from}-${tab.homepageTabSubTab?.name}"
        view.params = params
        // This field is read only when the page is created, so it must be set first. Pages created
        // earlier keep whatever provider they were given.
        view.dataProvider = dataProvider4FeedList
        return view
    }
}
