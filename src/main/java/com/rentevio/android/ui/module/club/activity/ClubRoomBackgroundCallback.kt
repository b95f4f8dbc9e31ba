/*
 * Picasso callback for the room background: on success it queues a requestLayout of the gyroscope
 * view through the activity's addJob with 50; errors do nothing.
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.ui.view.imageView.gyroscope.GyroscopeImageView
import com.squareup.picasso.Callback

class ClubRoomBackgroundCallback(private val activity: ClubRoomActivity, private val view: GyroscopeImageView) : Callback {
    override fun onSuccess() {
        // 图片加载完成后延迟重新布局
        activity.addJob(50) {
            view.requestLayout()
        }
    }

    override fun onError(e: Exception?) {

    }
}
