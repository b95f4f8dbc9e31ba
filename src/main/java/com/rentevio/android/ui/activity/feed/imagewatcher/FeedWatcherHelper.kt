/*
 * Wraps one FeedWatcher per call to with(), built with the given loader, and passes its setters
 * through to it, returning itself so the calls chain. show() lays the watcher and the optional
 * overlay over the activity through ViewUtils before opening the watcher; removeOtherView takes
 * the overlay off again. Back, pause and resume go straight to the watcher, so the activity calls
 * them from its own handlers.
 */
package com.rentevio.android.ui.activity.feed.imagewatcher

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.rentevio.android.utils.ViewUtils

/**
 * Builds a FeedWatcher for an activity and lays it, with an optional overlay (the "other view"),
 * over the activity's content when show() is called. The setters return the helper so the calls
 * chain.
 */
class FeedWatcherHelper private constructor(private val activity: FragmentActivity, loader: FeedWatcher.Loader) {

    companion object {
        @JvmStatic
        fun with(activity: FragmentActivity, loader: FeedWatcher.Loader): FeedWatcherHelper {
            return FeedWatcherHelper(activity, loader)
        }
    }

    /**
     * Built together with the helper, so the loader is in place before any page exists; exposed
     * for direct use.
     */
    val imageWatcher: FeedWatcher = FeedWatcher(activity).apply { setLoader(loader) }
    private var otherView: View? = null

    /** Top padding for the pages, for a screen drawn under a translucent status bar. */
    fun setTranslucentStatus(statusBarOffset: Int): FeedWatcherHelper {
        // Replaces all padding; left, right and bottom become 0.
        imageWatcher.setPadding(0, statusBarOffset, 0, 0)
        return this
    }

    fun setOnSinglePressListener(listener: FeedWatcher.OnSinglePressListener): FeedWatcherHelper {
        imageWatcher.setOnSinglePressListener(listener)
        return this
    }

    fun setOnLongPressListener(listener: FeedWatcher.OnLongPressListener): FeedWatcherHelper {
        imageWatcher.setOnLongPressListener(listener)
        return this
    }

    fun setOnStateChangedListener(listener: FeedWatcher.OnStateChangedListener): FeedWatcherHelper {
        // Adds to the watcher's listeners: an earlier listener stays, and the same listener added
        // twice is kept once.
        imageWatcher.addOnStateChangedListener(listener)
        return this
    }

    fun addOnPageChangeListener(listener: ViewPager.OnPageChangeListener): FeedWatcherHelper {
        imageWatcher.addOnPageChangeListener(listener)
        return this
    }

    fun setViewDataProvider(provider: FeedWatcher.ViewDataProvider?): FeedWatcherHelper {
        imageWatcher.setViewDataProvider(provider)
        return this
    }

    /** A view laid over the pages while they are shown (the decoration). */
    fun setOtherView(view: View): FeedWatcherHelper {
        otherView = view
        return this
    }

    /** Lays the viewer (and the overlay) over the content, then opens it on list[initPos]. */
    fun show(list: List<FeedWatcher.FeedData>, initPos: Int) {
        // Called on every show(), before the watcher opens, so the opening animation works with
        // the watcher where ViewUtils placed it.
        ViewUtils.addOverContent(activity, imageWatcher)
        ViewUtils.addOverContent(activity, otherView)
        imageWatcher.show(list, initPos)
    }

    fun add(list: List<FeedWatcher.FeedData>) {
        imageWatcher.add(list)
    }

    /**
     * The watcher's own list, not a copy.
     */
    val data: List<FeedWatcher.FeedData>
        get() = imageWatcher.data

    fun handleBackPressed(): Boolean {
        return imageWatcher.handleBackPressed()
    }

    fun dismiss() {
        imageWatcher.dismiss()
    }

    fun onResume() {
        imageWatcher.onResume()
    }

    fun onPause() {
        imageWatcher.onPause()
    }

    /** Takes the overlay off the screen; show() lays it on again. */
    fun removeOtherView() {
        // Does nothing when there is no overlay or the overlay has no parent.
        otherView?.let { (it.parent as? ViewGroup)?.removeView(it) }
    }
}
