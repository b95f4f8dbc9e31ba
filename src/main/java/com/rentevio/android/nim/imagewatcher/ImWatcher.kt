/*
 * A FrameLayout holding a black ColorDrawable backdrop and a ViewPager, whose PicturesAdapter
 * builds one page for each entry of urls; each page is an ImageView with a centered ProgressBar.
 * show() copies the list, installs a new adapter and starts a 250 ms ValueAnimator that fades the
 * backdrop and the pager from 0 to 1. handleBackPressed() runs the fade back to 0; when it ends,
 * the view is hidden and the adapter dropped. pages maps adapter positions to the live ImageViews,
 * so the animation and notifyItemChanged can reach a picture on screen. Every picture is fetched
 * through load(), which sends the Loader's callbacks to the page's image and spinner.
 */
package com.rentevio.android.nim.imagewatcher

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.netease.nimlib.sdk.msg.model.IMMessage

/**
 * Full-screen viewer for the pictures of a chat, one page per picture message, over a black
 * backdrop. show() fades it in on one picture and the user swipes through the rest; a tap closes
 * it and a long press goes to the OnPictureLongPressListener. Pictures are fetched through the
 * Loader (url.show). Reaching the last picture asks the ViewDataProvider to loadData, which adds
 * more with add(). OnStateChangedListeners follow the fade in and out (actionTag
 * STATE_ENTER_DISPLAYING while opening, STATE_EXIT_HIDING while closing) and hear when each has
 * finished. The view is meant to be laid over the activity's content, matching its size.
 */
class ImWatcher(context: Context) : FrameLayout(context), ViewPager.OnPageChangeListener {

    /** One picture of a chat: a small version, the one shown, the original and its message. */
    class ImageUrl(val thumb: String, val show: String, val origin: String, val message: IMMessage)

    /**
     * Given the show URL of a picture; it reports back through the LoadCallback, which sets the
     * page's drawable and spinner.
     */
    interface Loader {
        fun load(context: Context, url: String, lc: LoadCallback)
    }

    /**
     * onLoadStarted shows the page's spinner and the other two hide it; each drawable, even a null
     * one, replaces the current image.
     */
    interface LoadCallback {
        fun onResourceReady(resource: Drawable?)
        fun onLoadStarted(placeholder: Drawable?)
        fun onLoadFailed(errorDrawable: Drawable?)
    }

    /**
     * A fun interface, so it can be given as a lambda; pos is the adapter position of the pressed
     * picture.
     */
    fun interface OnPictureLongPressListener {
        fun onPictureLongPress(v: ImageView, url: ImageUrl, pos: Int)
    }

    interface OnStateChangedListener {
        /** While opening or closing; animatedValue runs from 0 (hidden) to 1 (fully shown). */
        fun onStateChangeUpdate(
            imWatcher: ImWatcher, clicked: ImageView, position: Int, url: ImageUrl,
            animatedValue: Float, actionTag: Int
        )

        /** Once fully open (STATE_ENTER_DISPLAYING) or fully closed (STATE_EXIT_HIDING). */
        fun onStateChanged(imWatcher: ImWatcher, position: Int, url: ImageUrl, actionTag: Int)
    }

    /** Whether a message's picture may be added to the user's emoticons, and adding it. */
    interface AddEmoticonProvider {
        fun isShowAddEmoticon(message: IMMessage): Boolean

        fun addEmoticon(message: IMMessage)
    }

    /** The chat screen that opened the viewer. */
    interface ViewDataProvider {
        fun forword(message: IMMessage)

        fun addEmoticonProvider(): AddEmoticonProvider

        /** Scrolls the chat to the message. */
        fun messageLocation(message: IMMessage)

        /** The last picture is on screen: add more with add() if there are any. */
        fun loadData(url: ImageUrl)

        /** The viewer is closing: no more pictures are wanted. */
        fun stopLoadData()
    }

    companion object {
        /**
         * The actionTag values handed to OnStateChangedListener; compare against these constants.
         */
        const val STATE_ENTER_DISPLAYING = 3
        const val STATE_EXIT_HIDING = 4
        private const val ANIMATION_MS = 250L
    }

    /**
     * Its own drawable, so the animation can fade the backdrop through its alpha, 0 to 255.
     */
    private val backdrop = ColorDrawable(Color.BLACK)
    private val pager = ViewPager(context)
    /**
     * Holds only the pages the ViewPager has built, the current one and its neighbours;
     * destroyItem removes entries as pages go away.
     */
    private val pages = SparseArray<ImageView>()

    /**
     * show() replaces it and add() appends to it; the adapter's count reads it directly, so it
     * must change only together with notifyDataSetChanged.
     */
    private var urls: MutableList<ImageUrl> = mutableListOf()
    private var loader: Loader? = null
    private var longPressListener: OnPictureLongPressListener? = null
    private var viewDataProvider: ViewDataProvider? = null
    private val stateListeners = mutableListOf<OnStateChangedListener>()
    /**
     * Kept so that starting a new fade cancels the one still running.
     */
    private var animator: ValueAnimator? = null

    /** True from show() until closing has begun. */
    var isShowing = false
        private set

    /** The picture on screen, null while nothing is shown. */
    val displaying: ImageUrl?
        get() = if (pager.adapter == null) null else urls.getOrNull(pager.currentItem)

    init {
        background = backdrop
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        pager.addOnPageChangeListener(this)
        // Hidden until show() makes it visible.
        visibility = View.GONE
    }

    fun setLoader(loader: Loader?) {
        this.loader = loader
    }

    fun setOnPictureLongPressListener(listener: OnPictureLongPressListener?) {
        longPressListener = listener
    }

    fun addOnStateChangedListener(listener: OnStateChangedListener) {
        // The same listener added twice is called only once.
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener)
        }
    }

    fun addOnPageChangeListener(listener: ViewPager.OnPageChangeListener) {
        // Goes to the inner pager, alongside this view's own page listener.
        pager.addOnPageChangeListener(listener)
    }

    fun setViewDataProvider(provider: ViewDataProvider?) {
        viewDataProvider = provider
    }

    /** Opens on list[initPos]; an empty list leaves the viewer closed. */
    fun show(list: List<ImageUrl>, initPos: Int) {
        // With nothing to show, isShowing stays false and no fade starts.
        if (list.isEmpty()) {
            return
        }
        // toMutableList makes a new list, so add() and notifyItemChanged never touch the caller's
        // list.
        urls = list.toMutableList()
        // Cleared before the new adapter, since old entries refer to pages of the previous list.
        pages.clear()
        pager.adapter = PicturesAdapter()
        // Clamped into range: initPos 7 with 5 pictures opens on 4, and -1 opens on 0.
        val position = initPos.coerceIn(0, urls.size - 1)
        pager.setCurrentItem(position, false)
        isShowing = true
        visibility = View.VISIBLE
        animate(opening = true)
        // onPageSelected ignores the jump above because isShowing is still false at that point, so
        // the last-picture case is checked here.
        if (position == urls.size - 1) {
            viewDataProvider?.loadData(urls[position])
        }
    }

    /** Appends pictures after the last one. */
    fun add(list: List<ImageUrl>) {
        if (list.isEmpty()) {
            return
        }
        urls.addAll(list)
        // The count grows. The default getItemPosition keeps existing pages where they are, so the
        // picture on screen does not reload.
        pager.adapter?.notifyDataSetChanged()
    }

    /** Replaces the picture at [position] and shows the new one if its page exists. */
    fun notifyItemChanged(position: Int, newUrl: ImageUrl) {
        // Positions outside the list are ignored.
        if (position !in urls.indices) {
            return
        }
        urls[position] = newUrl
        // When the page is not built yet, only the url is stored, and instantiateItem loads it
        // later.
        pages.get(position)?.let { load(it, newUrl) }
    }

    /** Closes the viewer if it is open; true when it was. */
    fun handleBackPressed(): Boolean {
        if (!isShowing) {
            return false
        }
        // Cleared before the fade, so a second back press returns false and onPageSelected stops
        // asking for more pictures.
        isShowing = false
        animate(opening = false)
        return true
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // Only while open. Example: with 5 pictures, swiping to index 4 calls loadData(urls[4]);
        // after add() brings 3 more, index 7 is the one that asks.
        if (isShowing && position == urls.size - 1) {
            viewDataProvider?.loadData(urls[position])
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    /** Fades the backdrop and pictures in when opening, and out when closing. */
    private fun animate(opening: Boolean) {
        // A cancelled animator's end listener sees its canceled flag and does nothing, so
        // reopening during a close neither hides the view nor drops the adapter.
        animator?.cancel()
        val tag = if (opening) STATE_ENTER_DISPLAYING else STATE_EXIT_HIDING
        // Opening runs 0 to 1 and closing runs 1 to 0; closing always starts from 1, even when it
        // interrupts an opening that had not reached 1.
        animator = ValueAnimator.ofFloat(if (opening) 0f else 1f, if (opening) 1f else 0f).apply {
            duration = ANIMATION_MS
            addUpdateListener {
                val value = it.animatedValue as Float
                // Example: value 0.5 gives backdrop alpha 127 and pager alpha 0.5.
                backdrop.alpha = (255 * value).toInt()
                pager.alpha = value
                val position = pager.currentItem
                // A frame where the current page has no url or ImageView reaches no listener,
                // although the fade itself still applies.
                val url = urls.getOrNull(position) ?: return@addUpdateListener
                val image = pages.get(position) ?: return@addUpdateListener
                // Iterates a copy, so a listener may add listeners from inside its callback.
                stateListeners.toList().forEach { l ->
                    l.onStateChangeUpdate(this@ImWatcher, image, position, url, value, tag)
                }
            }
            addListener(object : AnimatorListenerAdapter() {
                // One flag for each animator, since every call to animate() builds a new listener.
                private var canceled = false

                override fun onAnimationCancel(animation: Animator) {
                    canceled = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (canceled) {
                        return
                    }
                    // Read before the adapter is removed, because removing it moves the pager back
                    // to its first item.
                    val position = pager.currentItem
                    val url = urls.getOrNull(position)
                    if (!opening) {
                        visibility = View.GONE
                        // Dropping the adapter destroys every page; displaying turns null from
                        // here on.
                        pager.adapter = null
                        pages.clear()
                    }
                    if (url != null) {
                        stateListeners.toList().forEach { l ->
                            l.onStateChanged(this@ImWatcher, position, url, tag)
                        }
                    }
                }
            })
            start()
        }
    }

    private fun load(page: ImageView, url: ImageUrl) {
        // The spinner is child 1 of the page FrameLayout, because instantiateItem adds it second;
        // changing that order breaks the lookup.
        val progress = (page.parent as? ViewGroup)?.getChildAt(1)
        // Without a loader nothing is fetched, and the page keeps its spinner.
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
         * instantiateItem returns the page view itself as its key object, so identity is enough
         * here.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val page = FrameLayout(container.context)
            val image = ImageView(container.context).apply {
                scaleType = ImageView.ScaleType.FIT_CENTER
                // A tap anywhere on the picture closes the viewer.
                setOnClickListener { handleBackPressed() }
                setOnLongClickListener {
                    // position is captured when the page is built; getOrNull keeps a stale
                    // position from failing.
                    urls.getOrNull(position)?.let { url ->
                        longPressListener?.onPictureLongPress(this, url, position)
                    }
                    // Returning true consumes the long press, so no click and no close follow it.
                    true
                }
            }
            page.addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            page.addView(
                ProgressBar(container.context),
                LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)
            )
            container.addView(page)
            // Stores the ImageView, not the page; load() finds the spinner through its parent.
            pages.put(position, image)
            load(image, urls[position])
            return page
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
            // Removed so that notifyItemChanged does not load into a destroyed page.
            pages.remove(position)
        }
    }
}
