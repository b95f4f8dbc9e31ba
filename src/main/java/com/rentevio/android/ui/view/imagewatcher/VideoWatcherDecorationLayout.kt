/*
 * Draws the close-button overlay above the video viewer and reaches the watcher through the helper
 * given to attachVideoWatcher. As a pager listener it fades itself during swipes and ignores taps
 * while a swipe is in progress.
 */
package com.rentevio.android.ui.view.imagewatcher

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.rentevio.android.R

class VideoWatcherDecorationLayout(val activity: FragmentActivity) : FrameLayout(activity) , ViewPager.OnPageChangeListener , View.OnClickListener {

    /**
     * 关闭
     */
    private val close : View

    /**
     * This stays null until attachVideoWatcher runs, and the safe calls make clicks do nothing
     * before then.
     */
    private var mHolder : VideoWatcherHelper? = null
    /**
     * Holds the last scroll offset in pixels, which is 0 only when a page is settled.
     */
    private var mPagerPositionOffsetPixels = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_video_watcher_decoration ,this)
        close = findViewById(R.id.close)
        close.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (mPagerPositionOffsetPixels != 0) {
            //翻页滑动中不响应点击
            return;
        }
        if (v?.id == R.id.close) {
            // Close behaves like a back press on the watcher itself.
            mHolder?.videoWatcher?.handleBackPressed()
        }
    }

    open fun attachVideoWatcher(helper : VideoWatcherHelper) {
        mHolder = helper
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // The offset is stored before the fade so that onClick sees the current swipe state.
        mPagerPositionOffsetPixels = positionOffsetPixels;
        notifyAlphaChanged(positionOffset)
    }

    override fun onPageSelected(position: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * 通知VideoWatcher刷新指定位置的条目
     */
    private fun notifyAdapterItemChanged(position: Int, newUri: String) {
        mHolder?.videoWatcher?.notifyItemChanged(position, newUri)

    }

    /**
     * Fully visible at p = 0, fading out by 0.2 and back in from 0.8; for example p = 0.1 gives
     * (0.2 - 0.1) * 5 = 0.5, p = 0.9 gives 0.5, and p = 0.5 gives 0.
     */
    private fun notifyAlphaChanged(p: Float) {
        if (0 < p && p <= 0.2f) {
            alpha = (0.2f - p) * 5
        } else if (0.8f <= p && p < 1) {
            alpha = (p - 0.8f) * 5
        } else if (p == 0f) {
            alpha = 1f
        } else {
            alpha = 0f
        }
    }
}
