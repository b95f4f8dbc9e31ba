/*
 * Handles the upload of a new club room background image for ClubRoomActivity. Every callback body
 * is posted with runOnUiThread, so it can be invoked from any thread. Success hands the image's
 * download URL and the stored type to updateBackground, failure shows a toast, and onFinished
 * resets the add button and the progress overlay.
 */
package com.rentevio.android.ui.module.club.activity

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.rentevio.android.R
import com.rentevio.android.data.model.ComplexImage
import com.rentevio.android.http.ImageUploadCallback

class ClubRoomUploadBackgroundCallback(
        private val activity: ClubRoomActivity,
        private val type: Int
) : ImageUploadCallback {

    override fun onSuccess(data: List<ComplexImage>) {
        activity.runOnUiThread {
            // Only the first uploaded image is used; a list with more images ignores the rest.
            activity.updateBackground(data[0].downloadUrl, type)
        }
    }

    override fun onFailed() {
        activity.runOnUiThread {
            activity.toast(R.string.commonUploadFail)
        }
    }

    override fun onProgress(index: Int) {
    }

    override fun onFinished() {
        activity.runOnUiThread {
            // Runs after success or failure, restoring the add icon and hiding the progress
            // overlay.
            activity.findViewById<ImageView>(R.id.iv_background_add)?.visibility = View.VISIBLE
            activity.findViewById<FrameLayout>(R.id.layout_progressbar_background_add)?.visibility = View.GONE
        }
    }
}
