/*
 * Shows a list of videos in a ViewPager laid over the screen, fading in and out. show() stores the
 * urls, installs a fresh VideosAdapter and starts animate(). The adapter's pages are VideoPlayers,
 * kept in pages by position. animate() fades the backdrop and pager on every frame and notifies
 * the state listeners. Closing runs the fade backwards; when it ends, the view is hidden and the
 * adapter dropped. The host passes its lifecycle on through onResume() and onStop(), which reach
 * only the current page's player.
 */
package com.rentevio.android.ui.view.imagewatcher

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * Full-screen video viewer over a black backdrop, the video counterpart of ImageWatcher. show()
 * opens it on the tapped view's video and lets the user swipe through all of them, each page a
 * VideoPlayer that starts playing when created; back (or the decoration's close button) fades it
 * out again and releases the players. A long press on a page goes to the
 * OnPictureLongPressListener. OnStateChangedListeners follow the fade (actionTag
 * STATE_ENTER_DISPLAYING while opening, STATE_EXIT_HIDING while closing) and hear when each has
 * finished.
 */
class VideoWatcher @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    fun interface OnPictureLongPressListener {
        fun onPictureLongPress(v: View, url: String, pos: Int)
    }

    interface OnStateChangedListener {
        /** While opening or closing; animatedValue runs from 0 (hidden) to 1 (shown). */
        fun onStateChangeUpdate(
            videoWatcher: VideoWatcher?, clicked: View?, position: Int, url: String?,
            animatedValue: Float, actionTag: Int
        )

        /** Once fully open (STATE_ENTER_DISPLAYING) or fully closed (STATE_EXIT_HIDING). */
        fun onStateChanged(videoWatcher: VideoWatcher?, position: Int, url: String?, actionTag: Int)
    }

    companion object {
        const val STATE_ENTER_DISPLAYING = 3
        const val STATE_EXIT_HIDING = 4
        private const val ANIMATION_MS = 250L
    }

    private val backdrop = ColorDrawable(Color.BLACK)
    private val pager = ViewPager(context)
    /**
     * Players of the pages the pager holds right now, keyed by position. Only these can be reached
     * by notifyItemChanged, onResume and onStop.
     */
    private val pages = SparseArray<VideoPlayer>()

    private var urls: MutableList<String> = mutableListOf()
    /**
     * The view show() was called with, passed unchanged to every onStateChangeUpdate.
     */
    private var clicked: View? = null
    private var longPressListener: OnPictureLongPressListener? = null
    private val stateListeners = mutableListOf<OnStateChangedListener>()
    private var animator: ValueAnimator? = null

    /** True from show() until closing has finished. */
    var isShowing = false
        private set

    init {
        background = backdrop
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        visibility = View.GONE
    }

    fun setOnPictureLongPressListener(listener: OnPictureLongPressListener?) {
        longPressListener = listener
    }

    fun addOnStateChangedListener(listener: OnStateChangedListener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener)
        }
    }

    fun addOnPageChangeListener(listener: ViewPager.OnPageChangeListener) {
        pager.addOnPageChangeListener(listener)
    }

    /**
     * Opens on the video of [clicked], whose position is its key in [group]; [urlList] holds every
     * video in the same order. Returns false (and stays closed) when [clicked] is not in the group
     * or there is nothing to show.
     */
    fun show(clicked: View, group: SparseArray<View>, urlList: List<String>): Boolean {
        val index = group.indexOfValue(clicked)
        if (index < 0 || urlList.isEmpty()) {
            return false
        }
        // Keys beyond the url list are clamped, so a view keyed 9 with three urls opens video 2.
        val position = group.keyAt(index).coerceIn(0, urlList.size - 1)
        this.clicked = clicked
        urls = urlList.toMutableList()
        pages.clear()
        pager.adapter = VideosAdapter()
        pager.setCurrentItem(position, false)
        isShowing = true
        visibility = View.VISIBLE
        animate(opening = true)
        return true
    }

    fun getDisplayingUrl(): String? = urls.getOrNull(pager.currentItem)

    /** Replaces the video at [position] and plays the new one if its page exists. */
    fun notifyItemChanged(position: Int, newUrl: String) {
        if (position !in urls.indices) {
            return
        }
        urls[position] = newUrl
        pages.get(position)?.setVideoUrl(newUrl)
    }

    /** Closes the viewer if it is open; true when it was. */
    fun handleBackPressed(): Boolean {
        if (!isShowing) {
            return false
        }
        // isShowing turns false as soon as the fade-out starts, so another back press during it
        // returns false to the host.
        isShowing = false
        animate(opening = false)
        return true
    }

    /** Resumes the shown page's video. */
    fun onResume() {
        if (isShowing) {
            // The guard keeps a resume during closing, or after it, from reaching a player.
            pages.get(pager.currentItem)?.onResume()
        }
    }

    /** Pauses the shown page's video. */
    fun onStop() {
        // No guard is needed: after closing, pages is empty and the lookup finds nothing.
        pages.get(pager.currentItem)?.onStop()
    }

    private fun animate(opening: Boolean) {
        // Cancelling marks the old animation as canceled, so an interrupted close neither hides
        // the view nor drops the players.
        animator?.cancel()
        val tag = if (opening) STATE_ENTER_DISPLAYING else STATE_EXIT_HIDING
        animator = ValueAnimator.ofFloat(if (opening) 0f else 1f, if (opening) 1f else 0f).apply {
            duration = ANIMATION_MS
            addUpdateListener {
                val value = it.animatedValue as Float
                backdrop.alpha = (255 * value).toInt()
                pager.alpha = value
                val position = pager.currentItem
                // Iterates over a copy, so a listener may add another from inside the callback.
                // Here the url may be null, whereas ImageWatcher skips such frames.
                stateListeners.toList().forEach { l ->
                    l.onStateChangeUpdate(this@VideoWatcher, clicked, position, urls.getOrNull(position), value, tag)
                }
            }
            addListener(object : AnimatorListenerAdapter() {
                // onAnimationEnd also follows onAnimationCancel; this flag keeps a cancelled
                // animation from finishing its work.
                private var canceled = false

                override fun onAnimationCancel(animation: Animator) {
                    canceled = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (canceled) {
                        return
                    }
                    val position = pager.currentItem
                    val url = urls.getOrNull(position)
                    if (!opening) {
                        visibility = View.GONE
                        // Dropping the adapter removes the pages, and a VideoPlayer releases its
                        // player when it is detached.
                        pager.adapter = null
                        pages.clear()
                    }
                    // Unlike in ImageWatcher, listeners hear the end even when the url is null.
                    stateListeners.toList().forEach { l ->
                        l.onStateChanged(this@VideoWatcher, position, url, tag)
                    }
                }
            })
            start()
        }
    }

    private inner class VideosAdapter : PagerAdapter() {

        override fun getCount(): Int = urls.size

        /**
         * instantiateItem returns the VideoPlayer itself as the page key, so comparing identity is
         * enough.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val player = VideoPlayer(container.context).apply {
                setOnLongClickListener {
                    urls.getOrNull(position)?.let { url ->
                        longPressListener?.onPictureLongPress(this, url, position)
                    }
                    // Returning true consumes the long press, so no click follows it.
                    true
                }
            }
            container.addView(player, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            pages.put(position, player)
            player.setVideoUrl(urls[position])
            return player
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
            // Dropping the entry keeps lifecycle calls away from players the pager has removed.
            pages.remove(position)
        }
    }
}
