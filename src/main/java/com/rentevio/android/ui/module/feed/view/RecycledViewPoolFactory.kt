/*
 * Creates a RecycledViewPool that holds up to 20 recycled views for each of the view types keyed
 * by view_feed, view_feed_deleted and view_tv_box.
 */
package com.rentevio.android.ui.module.feed.view

import androidx.recyclerview.widget.RecyclerView
import com.rentevio.android.R

internal object RecycledViewPoolFactory : () -> RecyclerView.RecycledViewPool {

    override fun invoke(): RecyclerView.RecycledViewPool = RecyclerView.RecycledViewPool().apply {
        setMaxRecycledViews(R.id.view_feed, 20)
        setMaxRecycledViews(R.id.view_feed_deleted, 20)
        setMaxRecycledViews(R.id.view_tv_box, 20)
    }
}
