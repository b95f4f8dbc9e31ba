/*
 * Shows a list of pictures in a ViewPager laid over the screen, with opening and closing
 * animations tied to a thumbnail. show() stores the urls and thumbnails, installs a fresh
 * PicturesAdapter and starts animate(). animate() drives applyProgress() on every frame and
 * notifies the state listeners. Closing runs the same animation backwards; when it ends, the view
 * is hidden and the adapter dropped. Each page is a FrameLayout holding the picture and a
 * ProgressBar, and load() asks the Loader for url.show and swaps the placeholder, result or error
 * drawable into the page.
 */
package com.rentevio.android.ui.view.imagewatcher

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import kotlin.math.min

/**
 * Full-screen picture viewer over a black backdrop. show() opens it on the tapped thumbnail,
 * growing the pictures out of it, and lets the user swipe through all of them; a tap closes it
 * again (shrinking back into the current picture's thumbnail when it is on screen) and a long
 * press goes to the OnPictureLongPressListener. Pictures are fetched through the Loader (url.show).
 * OnStateChangedListeners follow the opening and closing animations (actionTag
 * STATE_ENTER_DISPLAYING while opening, STATE_EXIT_HIDING while closing) and hear when each has
 * finished. The view is meant to be laid over the activity's content, matching its size.
 */
class ImageWatcher @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /** One picture: a small version, the one shown and the original (saved, shared). */
    class ImageUrl(val thumb: String, val show: String, val origin: String)

    interface Loader {
        fun load(context: Context, url: String, lc: LoadCallback)
    }

    interface LoadCallback {
        fun onResourceReady(resource: Drawable?)
        fun onLoadStarted(placeholder: Drawable?)
        fun onLoadFailed(errorDrawable: Drawable?)
    }

    fun interface OnPictureLongPressListener {
        fun onPictureLongPress(v: ImageView, url: ImageUrl, pos: Int)
    }

    interface OnStateChangedListener {
        /** While opening or closing; animatedValue runs from 0 (thumbnail) to 1 (full screen). */
        fun onStateChangeUpdate(
            imageWatcher: ImageWatcher, clicked: ImageView, position: Int, url: ImageUrl,
            animatedValue: Float, actionTag: Int
        )

        /** Once fully open (STATE_ENTER_DISPLAYING) or fully closed (STATE_EXIT_HIDING). */
        fun onStateChanged(imageWatcher: ImageWatcher, position: Int, url: ImageUrl, actionTag: Int)
    }

    companion object {
        /**
         * Passed as actionTag to both onStateChangeUpdate and onStateChanged. VideoWatcher uses
         * the same values.
         */
        const val STATE_ENTER_DISPLAYING = 3
        const val STATE_EXIT_HIDING = 4
        private const val ANIMATION_MS = 250L
    }

    private val backdrop = ColorDrawable(Color.BLACK)
    private val pager = ViewPager(context)
    /**
     * Picture views of the pages the pager holds right now, keyed by position. Filled in
     * instantiateItem, and emptied in destroyItem and after closing.
     */
    private val pages = SparseArray<ImageView>()

    private var urls: MutableList<ImageUrl> = mutableListOf()
    /**
     * Thumbnails from the last show(), keyed by the same positions as the urls. close() looks up
     * the current page's thumbnail here to shrink into.
     */
    private var thumbnails = SparseArray<ImageView>()
    /**
     * The thumbnail show() was called with. It is passed to onStateChangeUpdate even after the
     * user has swiped to another picture.
     */
    private var clicked: ImageView? = null
    private var loader: Loader? = null
    private var longPressListener: OnPictureLongPressListener? = null
    private val stateListeners = mutableListOf<OnStateChangedListener>()
    /**
     * The running opening or closing animation, kept so that a new one can cancel it first.
     */
    private var animator: ValueAnimator? = null

    /** True from show() until closing has finished. */
    var isShowing = false
        private set

    init {
        background = backdrop
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        visibility = View.GONE
    }

    fun setLoader(loader: Loader?) {
        this.loader = loader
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
     * Opens on the picture of [clicked], whose position is its key in [imageGroup]; [urlList] holds
     * every picture in the same order. Returns false (and stays closed) when [clicked] is not in
     * the group or there is nothing to show.
     */
    fun show(clicked: ImageView, imageGroup: SparseArray<ImageView>, urlList: List<ImageUrl>): Boolean {
        val index = imageGroup.indexOfValue(clicked)
        if (index < 0 || urlList.isEmpty()) {
            return false
        }
        // Keys beyond the url list are clamped: a thumbnail keyed 7 with five urls opens picture
        // 4.
        val position = imageGroup.keyAt(index).coerceIn(0, urlList.size - 1)
        this.clicked = clicked
        thumbnails = imageGroup
        urls = urlList.toMutableList()
        pages.clear()
        pager.adapter = PicturesAdapter()
        // Jumping without smooth scrolling puts the pager straight on the tapped picture, so the
        // opening animation starts from it.
        pager.setCurrentItem(position, false)
        isShowing = true
        visibility = View.VISIBLE
        animate(clicked, opening = true)
        return true
    }

    fun getDisplayingUrl(): ImageUrl? = urls.getOrNull(pager.currentItem)

    /** Replaces the picture at [position] and shows the new one if its page exists. */
    fun notifyItemChanged(position: Int, newUrl: ImageUrl) {
        if (position !in urls.indices) {
            return
        }
        urls[position] = newUrl
        pages.get(position)?.let { load(it, newUrl) }
    }

    /** Closes the viewer if it is open; true when it was. */
    fun handleBackPressed(): Boolean {
        if (!isShowing) {
            return false
        }
        // close() sets isShowing to false at once. A second back press during the closing
        // animation therefore returns false and is left to the host.
        close()
        return true
    }

    private fun close() {
        isShowing = false
        val position = pager.currentItem
        val thumbnail = thumbnails.get(position)
        // A thumbnail that is not on screen (scrolled away, hidden or missing) becomes null. The
        // pictures then fade out instead of shrinking into it.
        animate(if (thumbnail?.isShown == true) thumbnail else null, opening = false)
    }

    /**
     * Grows the pictures out of [origin] (or fades them in without one) when opening, and the
     * reverse when closing.
     */
    private fun animate(origin: View?, opening: Boolean) {
        // Cancelling sets the old listener's canceled flag, so an interrupted closing animation
        // neither hides the view nor drops the adapter under the new one.
        animator?.cancel()
        val from = origin?.let { rectIn(it) }
        val tag = if (opening) STATE_ENTER_DISPLAYING else STATE_EXIT_HIDING
        animator = ValueAnimator.ofFloat(if (opening) 0f else 1f, if (opening) 1f else 0f).apply {
            duration = ANIMATION_MS
            addUpdateListener {
                val value = it.animatedValue as Float
                applyProgress(from, value)
                val position = pager.currentItem
                // Frames without a url or a clicked view skip the listeners, but the pictures
                // still move.
                val url = urls.getOrNull(position) ?: return@addUpdateListener
                val image = clicked ?: return@addUpdateListener
                // Iterates over a copy, so a listener may add another listener from inside the
                // callback.
                stateListeners.toList().forEach { l ->
                    l.onStateChangeUpdate(this@ImageWatcher, image, position, url, value, tag)
                }
            }
            addListener(object : AnimatorListenerAdapter() {
                // onAnimationEnd also runs after a cancel; this flag tells the two cases apart.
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
                    // Only closing tears things down: the view is hidden, the adapter removed
                    // (which destroys every page) and pages emptied, so the next show() starts
                    // fresh.
                    if (!opening) {
                        visibility = View.GONE
                        pager.adapter = null
                        pages.clear()
                    }
                    if (url != null) {
                        stateListeners.toList().forEach { l ->
                            l.onStateChanged(this@ImageWatcher, position, url, tag)
                        }
                    }
                }
            })
            start()
        }
    }

    /** progress 0 puts the pictures over [from] (or makes them transparent), 1 fills the view. */
    private fun applyProgress(from: RectF?, progress: Float) {
        backdrop.alpha = (255 * progress).toInt()
        // Without a thumbnail rectangle, or before the viewer has been laid out, the animation is
        // a plain fade.
        if (from == null || width == 0 || height == 0) {
            pager.alpha = progress
            return
        }
        // Scaling pivots about the pager's centre, and the translation moves that centre onto the
        // thumbnail's centre. Example: a 270x270 thumbnail centred at (200, 400) in a 1080x1920
        // viewer gives startScale min(0.25, 0.14) = 0.14. At progress 0.5 the scale is 0.57 and
        // translationX is (200 - 540) x 0.5 = -170.
        val startScale = min(from.width() / width, from.height() / height)
        val scale = startScale + (1 - startScale) * progress
        pager.alpha = 1f
        pager.scaleX = scale
        pager.scaleY = scale
        pager.translationX = (from.centerX() - width / 2f) * (1 - progress)
        pager.translationY = (from.centerY() - height / 2f) * (1 - progress)
    }

    /** Where [view] is, in this viewer's coordinates; null when it has no size. */
    private fun rectIn(view: View): RectF? {
        if (view.width == 0 || view.height == 0) {
            return null
        }
        // Both positions are taken in window coordinates and subtracted, which works wherever the
        // thumbnail sits in the view hierarchy.
        val viewLocation = IntArray(2)
        val myLocation = IntArray(2)
        view.getLocationInWindow(viewLocation)
        getLocationInWindow(myLocation)
        val left = (viewLocation[0] - myLocation[0]).toFloat()
        val top = (viewLocation[1] - myLocation[1]).toFloat()
        return RectF(left, top, left + view.width, top + view.height)
    }

    private fun load(page: ImageView, url: ImageUrl) {
        // The page FrameLayout's second child is the ProgressBar added in instantiateItem, so that
        // add order must stay as it is. Without a Loader no callback arrives, and the ProgressBar
        // stays visible.
        val progress = (page.parent as? ViewGroup)?.getChildAt(1)
        loader?.load(context, url.show, object : LoadCallback {
            override fun onResourceReady(resource: Drawable?) {
                progress?.visibility = View.GONE
                page.setImageDrawable(resource)
            }

            override fun onLoadStarted(placeholder: Drawable?) {
                progress?.visibility = View.VISIBLE
                page.setImageDrawable(placeholder)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                progress?.visibility = View.GONE
                page.setImageDrawable(errorDrawable)
            }
        })
    }

    private inner class PicturesAdapter : PagerAdapter() {

        override fun getCount(): Int = urls.size

        /**
         * instantiateItem returns the page FrameLayout itself as the page key, so comparing
         * identity is enough.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val page = FrameLayout(container.context)
            val image = ImageView(container.context).apply {
                scaleType = ImageView.ScaleType.FIT_CENTER
                // A tap anywhere on a picture closes the viewer.
                setOnClickListener { handleBackPressed() }
                setOnLongClickListener {
                    urls.getOrNull(position)?.let { url ->
                        longPressListener?.onPictureLongPress(this, url, position)
                    }
                    // Returning true consumes the long press, so no tap (and no closing) follows
                    // it.
                    true
                }
            }
            page.addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            page.addView(
                ProgressBar(container.context),
                LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)
            )
            container.addView(page)
            // ViewPager keeps only the current page and its neighbours, so pages never holds more
            // than a few entries.
            pages.put(position, image)
            load(image, urls[position])
            return page
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
            // Once its entry is removed, notifyItemChanged skips an off-screen page. That page
            // loads the new url from urls when it is built again.
            pages.remove(position)
        }
    }
}
