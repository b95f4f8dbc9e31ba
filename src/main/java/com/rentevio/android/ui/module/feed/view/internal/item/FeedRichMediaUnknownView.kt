/*
 * Shows a placeholder for rich media the app cannot render, and on a tap routes to the app-upgrade
 * screen through RouterActivity.
 */
package com.rentevio.android.ui.module.feed.view.internal.item

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.module.feed.view.FeedListView
import com.rentevio.android.utils.RouterScheme

class FeedRichMediaUnknownView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseView(context, attrs) {

    private var feed: Feed? = null


    init {
        LayoutInflater.from(context).inflate(R.layout.view_feed_rich_media_unknown, this, true)
    }

    fun initViewData(position: Int, feed: Feed, params: FeedListView.Params) {
        this.feed = feed
        // When the rich media reports itself as supported, the placeholder is collapsed with GONE
        // and no click handler is attached in this call.
        if (feed.rich_media.isSupport) {
            this.visibility = View.GONE
            return
        }
        this.visibility = View.VISIBLE
        // The handler is set again on each unsupported bind. It ignores the feed and params and
        // opens the upgrade route with the clicked view's context.
        this.click {
            RouterActivity.newInstance(it.context, RouterScheme.TYPE_APP_UPGRADE)
        }
    }
}
