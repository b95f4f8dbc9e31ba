/*
 * with() is the only way to build a helper; it creates the ImWatcher at once and hands it the
 * loader. Configuration calls pass straight through to the watcher, except the overlay, which is
 * only remembered. show() then adds the watcher and the overlay over the activity's content and
 * opens the pictures.
 */
package com.rentevio.android.nim.imagewatcher

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.rentevio.android.utils.ViewUtils

/**
 * Builds an ImWatcher for an activity and lays it, with an optional overlay (the "other view"),
 * over the activity's content when show() is first called. The setters return the helper so the
 * calls chain.
 */
class ImWatcherHelper private constructor(
    private val activity: FragmentActivity,
    loader: ImWatcher.Loader
) {

    companion object {
        @JvmStatic
        fun with(activity: FragmentActivity, loader: ImWatcher.Loader): ImWatcherHelper {
            return ImWatcherHelper(activity, loader)
        }
    }

    val imageWatcher: ImWatcher = ImWatcher(activity).apply { setLoader(loader) }
    private var otherView: View? = null

    /** Top padding for the pictures, for a screen drawn under a translucent status bar. */
    fun setTranslucentStatus(statusBarOffset: Int): ImWatcherHelper {
        // Padding on the watcher moves the pager down, while the black backdrop, drawn as its
        // background, still covers the status-bar area.
        imageWatcher.setPadding(0, statusBarOffset, 0, 0)
        return this
    }

    fun setOnPictureLongPressListener(listener: ImWatcher.OnPictureLongPressListener): ImWatcherHelper {
        imageWatcher.setOnPictureLongPressListener(listener)
        return this
    }

    fun setOnStateChangedListener(listener: ImWatcher.OnStateChangedListener): ImWatcherHelper {
        // Adds a listener rather than replacing one, so several different listeners can follow the
        // same viewer.
        imageWatcher.addOnStateChangedListener(listener)
        return this
    }

    /** A view laid over the pictures while they are shown (buttons, captions). */
    fun setOtherView(view: View): ImWatcherHelper {
        otherView = view
        return this
    }

    fun addOnPageChangeListener(listener: ViewPager.OnPageChangeListener): ImWatcherHelper {
        imageWatcher.addOnPageChangeListener(listener)
        return this
    }

    fun setViewDataProvider(provider: ImWatcher.ViewDataProvider): ImWatcherHelper {
        imageWatcher.setViewDataProvider(provider)
        return this
    }

    fun show(list: List<ImWatcher.ImageUrl>, initPos: Int) {
        ViewUtils.addOverContent(activity, imageWatcher)
        ViewUtils.addOverContent(activity, otherView)
        // Opened only after both views are added, so the fade runs on an attached view.
        imageWatcher.show(list, initPos)
    }

    fun add(list: List<ImWatcher.ImageUrl>) {
        imageWatcher.add(list)
    }

    fun handleBackPressed(): Boolean {
        // Call this from the activity's back handling; true means the viewer took the press and
        // started closing.
        return imageWatcher.handleBackPressed()
    }

    /** Takes the overlay off the screen; show() lays it on again. */
    fun removeOtherView() {
        // Only detaches the overlay: the watcher stays added, and the overlay is kept for the next
        // show().
        otherView?.let { (it.parent as? ViewGroup)?.removeView(it) }
    }
}
