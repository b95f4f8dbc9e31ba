/*
 * Callback that makes the hidden content visible and passes the activity's snapshot overlay and
 * that content to RotationUtils.showBack.
 */
package com.rentevio.android.ui.module.feed.activity

import android.view.View
import com.rentevio.android.utils.RotationUtils

internal class ContentRevealAction(private val contentView: View, private val activity: FeedWatcherRotateAnimationActivity) : () -> Unit {
    override fun invoke() {
        contentView.visibility = View.VISIBLE
        RotationUtils.showBack(view = activity.frontView, contentView = contentView)
    }
}
