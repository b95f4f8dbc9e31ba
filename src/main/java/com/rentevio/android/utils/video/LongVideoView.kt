/*
 * A video player view built on StandardGSYVideoPlayer that supplies its own layout resource and
 * its own play and pause icons for the start button.
 */
package com.rentevio.android.utils.video

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import com.rentevio.android.R
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class LongVideoView : StandardGSYVideoPlayer {

    constructor(context: Context?, fullFlag: Boolean?) : super(context, fullFlag)

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    /**
     * The icon changes only when mStartButton is an ImageView. The pause selector shows only while
     * playing; the error state and every other state show the play selector.
     */
    override fun updateStartImage() {
        if (mStartButton is ImageView) {
            val imageView = mStartButton as ImageView
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                imageView.setImageResource(R.drawable.video_click_pause_selector)
            } else if (mCurrentState == CURRENT_STATE_ERROR) {
                imageView.setImageResource(R.drawable.video_click_play_selector)
            } else {
                imageView.setImageResource(R.drawable.video_click_play_selector)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.video_longvideoview_layout
    }

}
