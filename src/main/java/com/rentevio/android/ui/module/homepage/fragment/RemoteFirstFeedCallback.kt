package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.http.response.model.FeedsByNext

/**
 * Calls the [callback] once got feeds data.
 */
internal class RemoteFirstFeedCallback(private val callback: (Feed?) -> Unit) : (FeedsByNext?) -> Unit {
    /**
     * Only the first feed not created by the current user is reported.
     */
    override fun invoke(it: FeedsByNext?) {
        val feeds = it?.data
        if (feeds.isNullOrEmpty()) {
            callback(null)
            return
        }
        // If every feed is the user's own, the callback is called with null.
        for (feed in feeds) {
            if (!feed.creator.isMyself) {
                callback(feed)
                return
            }
        }
        callback(null)
    }

}
