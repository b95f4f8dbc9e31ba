/*
 * Combines the image and video overlays into one view that the viewer can register as a single
 * page listener and tap listener. Every call is passed to both children, image first and then
 * video, and each child decides from the displayed item whether to show itself. The video overlay
 * is added last, so it draws above the image overlay when both are visible.
 */
package com.rentevio.android.ui.activity.feed.imagewatcher

import android.annotation.SuppressLint
import android.widget.FrameLayout

import androidx.viewpager.widget.ViewPager

import com.rentevio.android.ui.base.BaseActivity

/**
 * The constructor takes a BaseActivity, so the standard inflation constructors are absent and the
 * lint warning is suppressed.
 */
@SuppressLint("ViewConstructor")
class FeedWatcherDecorationLayout(val activity: BaseActivity) : FrameLayout(activity),
    ViewPager.OnPageChangeListener, FeedWatcher.OnSinglePressListener {
    private val layout4Image: FeedWatcherDecoration4ImageLayout
    private val layout4Video: FeedWatcherDecoration4VideoLayout

    init {
        layout4Image = FeedWatcherDecoration4ImageLayout(activity, this)
        layout4Video = FeedWatcherDecoration4VideoLayout(activity, this)
        addView(layout4Image)
        addView(layout4Video)

    }

    fun attachImageWatcher(iwHelper: FeedWatcherHelper) {
        layout4Image.attachImageWatcher(iwHelper)
        layout4Video.attachImageWatcher(iwHelper)
    }

    /**
     * The same Options object goes to both children; until this runs, each child keeps its own
     * default.
     */
    fun setOptions(options: FeedWatcherKit.Options) {
        layout4Image.setOptions(options)
        layout4Video.setOptions(options)
    }

    fun reset() {
        layout4Image.reset()
        layout4Video.reset()
    }

    override fun onPageScrollStateChanged(state: Int) {
        layout4Image.onPageScrollStateChanged(state)
        layout4Video.onPageScrollStateChanged(state)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        layout4Image.onPageScrolled(position, positionOffset, positionOffsetPixels)
        layout4Video.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }


    override fun onPageSelected(position: Int) {
        layout4Image.onPageSelected(position)
        layout4Video.onPageSelected(position)
    }


    override fun onSinglePressClose(): Boolean {
        // True when either child allows it; the video child is not asked once the image child
        // returns true.
        return layout4Image.onSinglePressClose() || layout4Video.onSinglePressClose()
    }

    override fun onSinglePress(v: FeedView, data: FeedWatcher.FeedData, position: Int) {
        // Both children receive the tap, and each ignores it while it is GONE.
        layout4Image.onSinglePress(v, data, position)
        layout4Video.onSinglePress(v, data, position)
    }

}
