/*
 * Zero-argument callback that forwards to CreateFeedActivity.reportFeedCheck.
 */
package com.rentevio.android.ui.module.feed.activity

internal class ReportFeedCheckAction(private val activity: CreateFeedActivity) : () -> Unit {
    override fun invoke() {
        activity.reportFeedCheck()
    }
}
