/*
 * Base class for watcher pages that holds what every page shares: the feed data, two deduplicated
 * listener lists and the flag saying whether the page is on screen. Subclasses implement setData
 * and send presses to onPressListeners. The watcher drives onResume, onPause and onDestroyView,
 * which here only move the flag and clear the lists, so an override that skips super loses that
 * behaviour.
 */
package com.rentevio.android.ui.module.feed.view.feedwatcher

import android.content.Context
import android.widget.FrameLayout

/**
 * One page of a FeedWatcherView4Media: an image or the video of a feed. The watcher creates it,
 * gives it its data, and resumes it while it is the page on screen and pauses it otherwise.
 */
abstract class FeedView(context: Context) : FrameLayout(context) {

    /** Taps on the page, passed to the screen. */
    interface OnPressListener {
        fun onSinglePress()
        fun onLongPress(feedData: FeedWatcherView.FeedData?)
    }

    /** Tells the screen whether the page shows in large-image mode (a detail page always does). */
    interface OnViewListener {
        fun isLargeImage(isLargeImage: Boolean)
    }

    var feedData: FeedWatcherView.FeedData? = null

    protected val onPressListeners = arrayListOf<OnPressListener>()
    protected val onViewListeners = arrayListOf<OnViewListener>()

    private var isCurrentShow = false

    /** Called once, after the watcher created the page and before it gets its data. */
    open fun onCreate() {
    }

    abstract fun setData(data: FeedWatcherView.FeedData?)

    fun addOnPressListener(listener: OnPressListener?) {
        // Null listeners are ignored and one already present is not added again, so each is called
        // once per press.
        if (listener != null && !onPressListeners.contains(listener)) onPressListeners.add(listener)
    }

    fun addOnViewListener(listener: OnViewListener?) {
        if (listener != null && !onViewListeners.contains(listener)) onViewListeners.add(listener)
    }

    /** Whether this is the page on screen (a video paused by a tap still is). */
    fun isCurrentShow() = isCurrentShow

    fun setCurrentShow(show: Boolean) {
        isCurrentShow = show
    }

    open fun onResume() {
        setCurrentShow(true)
    }

    open fun onPause(delay: Boolean = false) {
        setCurrentShow(false)
    }

    open fun onDestroyView() {
        // Clearing both lists stops presses and view callbacks from reaching the screen after the
        // page is torn down.
        onPressListeners.clear()
        onViewListeners.clear()
    }
}
