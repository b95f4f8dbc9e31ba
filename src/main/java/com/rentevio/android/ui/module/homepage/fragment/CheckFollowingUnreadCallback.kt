/*
 * Compares a newly fetched feed with the first known feed to mark the following tab unread, then
 * refreshes that tab's title and clears the fragment's checking flag.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.http.response.model.AppConfig
import com.rentevio.android.http.response.model.Feed

internal class CheckFollowingUnreadCallback(
    private val firstFeed: Feed?,
    private val followingTab: AppConfig.HomepageTab,
    private val fragment: HomePageFragment,
    private val position: Int
) : (Feed?) -> Unit {
    override fun invoke(feed: Feed?) {
        when {
            // A null feed changes nothing here, but the title refresh and the flag reset below
            // still run.
            feed == null -> {

            }
            firstFeed == null -> {
                followingTab.hasUnread = true
            }
            // Only a strictly newer create_time marks the tab unread, e.g. 200 > 100; an equal
            // time leaves hasUnread as it was.
            feed.create_time > firstFeed.create_time -> {
                followingTab.hasUnread = true
            }
        }
        fragment.pagerTitleAdapter.notifyItemChanged(position)
        fragment.isCheckingFollowingHasUnread = false
    }
}
