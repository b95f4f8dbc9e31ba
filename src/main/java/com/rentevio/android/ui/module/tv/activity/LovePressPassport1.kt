/*
 * Opens the like-passport list widget from the TV play activity, first collapsing the app bar when
 * the screen is in portrait and the scroll content is taller than videoMinHeight, then passing
 * that state as isExpanded.
 */
package com.rentevio.android.ui.module.tv.activity

import android.widget.FrameLayout
import com.google.android.material.appbar.AppBarLayout
import com.rentevio.android.R
import com.rentevio.android.ui.activity.feed.FeedLikePassportListWidgetActivity

private fun TVPlayActivity.openLovePassport() {
    // For example, a measured height of 800 against a videoMinHeight of 600 in portrait gives
    // true; landscape always gives false.
    val expanded =
            !isLandscape() && findViewById<FrameLayout>(R.id.scrollContentLayout).measuredHeight > videoMinHeight
    if (expanded) {
        // Passing false for animate makes the collapse take effect at once, before the widget
        // opens.
        findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(false, false)
    }
    FeedLikePassportListWidgetActivity.newInstance(
            this@openLovePassport,
            FeedLikePassportListWidgetActivity.Params().also { p ->
                p.isCanCancelLove = true
                p.tvFeed = feed
                p.widgetHeight = widgetHeight
                p.isExpanded = expanded
            }
    )
}
