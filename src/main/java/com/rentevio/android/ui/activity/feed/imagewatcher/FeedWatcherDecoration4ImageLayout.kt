/*
 * Draws the overlay for image pages of a paged feed viewer: a row of page dots, plus a report of
 * which feed is shown. The parent decoration layout forwards pager and tap callbacks to it.
 * attachImageWatcher must run first, because onPageSelected reads the displayed item from that
 * helper and does nothing while it is null. On each page selection it hides itself for video
 * items, reports the feed once per change of feed id, and rebuilds the dots. While scrolling, it
 * fades fully out only at an offset of exactly 1. setOptions decides whether dots are drawn and
 * whether a single tap may close the viewer.
 */
package com.rentevio.android.ui.activity.feed.imagewatcher

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.ScreenUtilsJava
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

class FeedWatcherDecoration4ImageLayout(
    val activity: BaseActivity,
    val feedWatcherDecoration: FeedWatcherDecorationLayout
) : FrameLayout(activity), ViewPager.OnPageChangeListener, FeedWatcher.OnSinglePressListener {

    /**
     * Starts as a fresh Options until setOptions replaces it, and is read on every page selection
     * and single press.
     */
    private var options: FeedWatcherKit.Options

    private var mHolder: FeedWatcherHelper? = null
    /**
     * Last item shown, kept only to compare feed ids, so swiping between images of one feed
     * reports it once.
     */
    private var feedData: FeedWatcher.FeedData? = null
    private val timeFlag: String
    private var hasAnimationTop: Boolean = false
    private var hasAnimationBottom: Boolean = false

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_feed_watcher_decoration_4_image, this)

        resetView()
        timeFlag = "timeFlag_" + System.currentTimeMillis()
        options = FeedWatcherKit.Options()
    }

    fun attachImageWatcher(iwHelper: FeedWatcherHelper) {
        mHolder = iwHelper
    }

    fun setOptions(options: FeedWatcherKit.Options) {
        this.options = options
    }

    fun reset() {
        hasAnimationTop = false
        hasAnimationBottom = false
        resetView()
    }

    private fun resetView() {

        ScreenUtilsJava.isNavigationBarExist(activity, object : ScreenUtilsJava.ResultNavigation {
            override fun reulst(isShowBar: Boolean, height: Int) {
            }
        })
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        notifyAlphaChanged(positionOffset)
    }


    override fun onPageSelected(position: Int) {
        resetView()

        val displayingData = mHolder?.imageWatcher?.displayingData ?: return
        if (displayingData.isVideo()) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE

        // Compared before feedData is overwritten below; swapping the two lines would make the ids
        // always match and stop every report.
        if (feedData?.feed?.id != displayingData.feed.id) {
            GrowingIOTrackHelper.showMedia(displayingData.feed, displayingData.from)
        }
        feedData = displayingData


        if (options.showPoints) {
            // The dots are rebuilt from scratch on each selection and stay hidden unless there is
            // more than one item.
            findViewById<LinearLayout>(R.id.layout_points)?.removeAllViews()
            findViewById<LinearLayout>(R.id.layout_points)?.visibility = View.GONE
            val params =
                LinearLayout.LayoutParams(ScreenUtils.dpToPx(5), ScreenUtils.dpToPx(5))
            params.leftMargin = ScreenUtils.dpToPx(2)
            params.rightMargin = ScreenUtils.dpToPx(2)
            if (displayingData.count > 1) {
                findViewById<LinearLayout>(R.id.layout_points)?.visibility = View.VISIBLE
                for (i in 0 until displayingData.count) {
                    val view = View(context)
                    // Example: count 3 and position 1 give three 5dp dots with 2dp side margins,
                    // with the middle one using the current-dot drawable.
                    if (i == displayingData.position) {
                        view.setBackgroundResource(R.drawable.feed_watcher_pointbg_cur)
                    } else {
                        view.setBackgroundResource(R.drawable.feed_watcher_pointbg)
                    }

                    findViewById<LinearLayout>(R.id.layout_points)?.addView(view, params)

                }
            }
        }
    }

    private fun notifyAlphaChanged(p: Float) {
        // Example: offset 0.4 keeps alpha at 1, while an offset of exactly 1f makes the overlay
        // invisible.
        alpha = (if (p == 1f) 0f else 1f)
    }


    override fun onSinglePressClose(): Boolean {
        return options.canSinglePressClose
    }

    override fun onSinglePress(v: FeedView, data: FeedWatcher.FeedData, position: Int) {
        if (visibility == View.GONE) {
            return
        }
    }
}
