/*
 * Draws the overlay for video pages of the same viewer and keeps the displayed player's controls
 * usable. Each page selection first calls resetView. It lifts the progress bar above a shown
 * navigation bar, rewinds a FeedVideoPlayer to the start, and hooks scrubbing so the duration
 * label shows only while dragging. The overlay then hides itself for image items and reports the
 * feed once per change of feed id. A single tap toggles the player while the overlay is visible.
 * Like the image overlay, it needs attachImageWatcher before it can reach the displayed view, and
 * it takes its options from the parent.
 */
package com.rentevio.android.ui.activity.feed.imagewatcher

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.viewpager.widget.ViewPager

import com.google.android.exoplayer2.ui.TimeBar
import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.ScreenUtilsJava
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

class FeedWatcherDecoration4VideoLayout(
    val activity: BaseActivity,
    val feedWatcherDecoration: FeedWatcherDecorationLayout
) : FrameLayout(activity), ViewPager.OnPageChangeListener, FeedWatcher.OnSinglePressListener {

    private var options: FeedWatcherKit.Options

    private var mHolder: FeedWatcherHelper? = null
    private var feedData: FeedWatcher.FeedData? = null


    init {
        LayoutInflater.from(context).inflate(R.layout.layout_feed_watcher_decoration_4_video, this)

        resetView()

        options = FeedWatcherKit.Options()
    }

    fun attachImageWatcher(iwHelper: FeedWatcherHelper) {
        mHolder = iwHelper
    }

    fun setOptions(options: FeedWatcherKit.Options) {
        this.options = options
    }

    fun reset() {
        resetView()
    }

    /**
     * Works on whatever view the helper currently displays, so it runs even when that page turns
     * out to be an image.
     */
    private fun resetView() {
        ScreenUtilsJava.isNavigationBarExist(activity, object : ScreenUtilsJava.ResultNavigation {
            override fun reulst(isShowBar: Boolean, height: Int) {
                //修复 区域被navigation bar 挡住
                mHolder?.imageWatcher?.displayingView?.findViewById<View>(R.id.exo_progress)
                    ?.apply {
                        // The cast assumes the progress bar's parent is a FrameLayout; any other
                        // parent would throw a ClassCastException here.
                        val lp = layoutParams as FrameLayout.LayoutParams
                        // Example: with a shown bar of height 48px, the bottom margin becomes
                        // dpToPx(2.5f) plus 48; with no bar it is just the 2.5dp.
                        lp.bottomMargin = ScreenUtils.dpToPx(2.5f) + if (isShowBar) {
                            height
                        } else {
                            0
                        }
                        layoutParams = lp
                    }
            }
        })

        //video
        mHolder?.imageWatcher?.displayingView?.apply feedView@{
            if (this is FeedVideoPlayer) {
                // Each page selection rewinds the player, so returning to a video starts it from
                // position 0.
                seekTo(0)
            }
            // 拖动前和拖动中，显示播放位置
            findViewById<View>(R.id.exo_progress)?.apply {
                // Only a TimeBar reports scrubbing; any other view with this id gets no listener.
                if (this is TimeBar) {
                    addListener(object : TimeBar.OnScrubListener {
                        override fun onScrubStart(timeBar: TimeBar, position: Long) {
                            // 开始拖动
                            this@feedView.findViewById<View>(R.id.layout_duration)?.run {
                                setVisibility(View.VISIBLE)
                            }
                        }

                        override fun onScrubMove(timeBar: TimeBar, position: Long) {

                        }

                        // Hides the label whether the drag ended normally or was cancelled.
                        override fun onScrubStop(
                            timeBar: TimeBar,
                            position: Long,
                            canceled: Boolean
                        ) {
                            // 拖动松手
                            this@feedView.findViewById<View>(R.id.layout_duration)?.run {
                                setVisibility(View.GONE)
                            }
                        }

                    })
                }
            }
        }

    }


    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        notifyAlphaChanged(positionOffset)
    }


    override fun onPageSelected(position: Int) {
        resetView()

        val displayingData = mHolder?.imageWatcher?.displayingData ?: return
        // Opposite test to the image overlay, which hides itself on video items.
        if (displayingData.isImage()) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE

        // Reported only when the feed id differs from the previous selection; feedData must be
        // assigned after this check.
        if (feedData?.feed?.id != displayingData.feed.id) {
            GrowingIOTrackHelper.showMedia(displayingData.feed, displayingData.from)
        }
        feedData = displayingData

    }

    private fun notifyAdapterItemChanged(position: Int, newUrl: FeedWatcher.FeedData) {
        mHolder?.imageWatcher?.notifyItemChanged(position, newUrl)
    }

    private fun notifyAlphaChanged(p: Float) {
        alpha = (if (p == 1f) 0f else 1f)
    }


    override fun onSinglePressClose(): Boolean {
        return options.canSinglePressClose
    }

    override fun onSinglePress(v: FeedView, data: FeedWatcher.FeedData, position: Int) {
        // Taps on a hidden overlay, such as one over an image page, do nothing.
        if (visibility == View.GONE) {
            return
        }
        mHolder?.imageWatcher?.displayingView?.apply {
            // Only a FeedVideoPlayer page is toggled; other displayed views ignore the tap.
            if (this is FeedVideoPlayer) {
                toggle()
            }
        }
    }
}
