/*
 * Handles taps on the home page title strip. It moves the view pager to the tapped page and then
 * notifies the fragment of a page change.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.R
import com.rentevio.android.ui.module.feed.adapter.HomePageFeedPagerTitleAdapter
import com.rentevio.android.ui.view.widget.ViewPager4App

internal class HomePageTitleClickListener(private val fragment: HomePageFragment) : HomePageFeedPagerTitleAdapter.OnClickListener {

    override fun onClick(position: Int) {
        // The pager switches without animation and only when the tab differs from the current one.
        // requireView throws if the fragment has no view.
        if (position != fragment.getCurrentPosition()) {
            fragment.requireView().findViewById<ViewPager4App>(R.id.view_pager)?.setCurrentItem(position, false)
        }
        // Runs on every tap, including a tap on the already current tab.
        fragment.onPageChange(true)
    }
}
