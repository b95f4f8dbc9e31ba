/*
 * Wraps the set-up of a VideoWatcher in a chain of setters. with() creates the helper and its
 * viewer, and the setters pass listeners and padding on to the viewer. show() attaches the viewer
 * and the overlay to the activity before opening. onResume() and onStop() pass the host's
 * lifecycle on to the current video. removeOtherView() takes the overlay off again, while closing
 * only hides the viewer.
 */
package com.rentevio.android.ui.view.imagewatcher

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.rentevio.android.utils.ViewUtils

/**
 * Builds a VideoWatcher for an activity and lays it, with an optional overlay (the "other view"),
 * over the activity's content when show() is called. The setters return the helper so the calls
 * chain.
 */
class VideoWatcherHelper private constructor(private val activity: FragmentActivity) {

    companion object {
        @JvmStatic
        fun with(activity: FragmentActivity): VideoWatcherHelper {
            return VideoWatcherHelper(activity)
        }
    }

    /**
     * One viewer per helper, so listeners added through the setters apply to every show().
     */
    val videoWatcher: VideoWatcher = VideoWatcher(activity)
    private var otherView: View? = null

    /** Top padding for the videos, for a screen drawn under a translucent status bar. */
    fun setTranslucentStatus(statusBarOffset: Int): VideoWatcherHelper {
        // The pager sits below the offset, while the black backdrop still covers the padding.
        videoWatcher.setPadding(0, statusBarOffset, 0, 0)
        return this
    }

    fun setOnPictureLongPressListener(listener: VideoWatcher.OnPictureLongPressListener): VideoWatcherHelper {
        videoWatcher.setOnPictureLongPressListener(listener)
        return this
    }

    fun setOnStateChangedListener(listener: VideoWatcher.OnStateChangedListener): VideoWatcherHelper {
        videoWatcher.addOnStateChangedListener(listener)
        return this
    }

    /** A view laid over the videos while they are shown (the close button). */
    fun setOtherView(view: View): VideoWatcherHelper {
        otherView = view
        return this
    }

    fun addOnPageChangeListener(listener: ViewPager.OnPageChangeListener): VideoWatcherHelper {
        videoWatcher.addOnPageChangeListener(listener)
        return this
    }

    /** Lays the viewer (and the overlay) over the content, then opens it on [clicked]. */
    fun show(clicked: View, group: SparseArray<View>, urlList: List<String>) {
        ViewUtils.addOverContent(activity, videoWatcher)
        ViewUtils.addOverContent(activity, otherView)
        // Opening comes after attaching, so the fade runs on a view that is already in the
        // hierarchy.
        videoWatcher.show(clicked, group, urlList)
    }

    fun handleBackPressed(): Boolean {
        return videoWatcher.handleBackPressed()
    }

    /**
     * Meant for the host's onResume. It reaches a player only while the viewer is showing.
     */
    fun onResume() {
        videoWatcher.onResume()
    }

    fun onStop() {
        // Meant for the host's onStop. It pauses the current page's player, if there is one.
        videoWatcher.onStop()
    }

    /** Takes the overlay off the screen; show() lays it on again. */
    fun removeOtherView() {
        otherView?.let { (it.parent as? ViewGroup)?.removeView(it) }
    }
}
