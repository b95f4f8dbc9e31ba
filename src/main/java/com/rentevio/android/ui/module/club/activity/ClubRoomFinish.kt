/*
 * Finish callback that hides the activity's progress bar, if one is found, and then runs the
 * wrapped finish callback.
 */
package com.rentevio.android.ui.module.club.activity

import android.view.View
import android.widget.ProgressBar
import com.rentevio.android.R

internal class ClubRoomFinish(private val activity: ClubRoomActivity, private val finish: () -> Unit) : () -> Unit {

    override fun invoke() {
        val progressBar = activity.findViewById<ProgressBar>(R.id.progressbar)
        progressBar?.visibility = View.GONE
        finish.invoke()
    }
}
