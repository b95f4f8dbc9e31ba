/*
 * Hides the location progress bar and shows the location content in CreateFeedActivity, the same
 * end state the location listener sets on success.
 */
package com.rentevio.android.ui.module.feed.activity

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.rentevio.android.R

internal class LocationDoneAction(private val activity: CreateFeedActivity) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        activity.findViewById<ProgressBar>(R.id.locationProgressBar).visibility = View.GONE
        activity.findViewById<LinearLayout>(R.id.locationContent).visibility = View.VISIBLE
    }
}
