/*
 * Wraps the set-up of an ImageWatcher in a chain of setters. with() creates the helper, whose
 * viewer already holds the loader. The setters pass listeners and padding on to that viewer.
 * show() attaches the viewer and the overlay to the activity and then opens the viewer. Nothing
 * here detaches the viewer, since closing only hides it; removeOtherView() takes off the overlay.
 */
package com.rentevio.android.ui.view.imagewatcher

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.rentevio.android.utils.ViewUtils

/**
 * Builds an ImageWatcher for an activity and lays it, with an optional overlay (the "other view"),
 * over the activity's content when show() is called. The setters return the helper so the calls
 * chain.
 */
class ImageWatcherHelper private constructor(
    private val activity: FragmentActivity,
    loader: ImageWatcher.Loader
) {

    companion object {
        @JvmStatic
        fun with(activity: FragmentActivity, loader: ImageWatcher.Loader): ImageWatcherHelper {
            return ImageWatcherHelper(activity, loader)
        }
    }

    /**
     * One viewer per helper, so listeners added through the setters stay on it across every
     * show().
     */
    val imageWatcher: ImageWatcher = ImageWatcher(activity).apply { setLoader(loader) }
    private var otherView: View? = null

    /** Top padding for the pictures, for a screen drawn under a translucent status bar. */
    fun setTranslucentStatus(statusBarOffset: Int): ImageWatcherHelper {
        // The FrameLayout's padding pushes its full-size pager below the status bar, while the
        // black backdrop still fills the whole screen.
        imageWatcher.setPadding(0, statusBarOffset, 0, 0)
        return this
    }

    fun setOnPictureLongPressListener(listener: ImageWatcher.OnPictureLongPressListener): ImageWatcherHelper {
        imageWatcher.setOnPictureLongPressListener(listener)
        return this
    }

    fun setOnStateChangedListener(listener: ImageWatcher.OnStateChangedListener): ImageWatcherHelper {
        imageWatcher.addOnStateChangedListener(listener)
        return this
    }

    /** A view laid over the pictures while they are shown (buttons, captions). */
    fun setOtherView(view: View): ImageWatcherHelper {
        otherView = view
        return this
    }

    fun addOnPageChangeListener(listener: ViewPager.OnPageChangeListener): ImageWatcherHelper {
        imageWatcher.addOnPageChangeListener(listener)
        return this
    }

    /** Lays the viewer (and the overlay) over the content, then opens it on [clicked]. */
    fun show(clicked: ImageView, imageGroup: SparseArray<ImageView>, urlList: List<ImageWatcher.ImageUrl>) {
        // The viewer is attached before its show() runs, because the opening animation measures
        // the thumbnail against the viewer's window position. Until the viewer has been laid out
        // its width is 0, so the first frames fade instead of zooming.
        ViewUtils.addOverContent(activity, imageWatcher)
        ViewUtils.addOverContent(activity, otherView)
        imageWatcher.show(clicked, imageGroup, urlList)
    }

    fun handleBackPressed(): Boolean {
        return imageWatcher.handleBackPressed()
    }

    /** Takes the overlay off the screen; show() lays it on again. */
    fun removeOtherView() {
        otherView?.let { (it.parent as? ViewGroup)?.removeView(it) }
    }
}
