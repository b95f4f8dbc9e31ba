/*
 * A FrameLayout base view that holds one StretchPager, passes its page events on to registered
 * listeners, and turns pulls at either edge into refresh callbacks. The pager is built lazily but
 * created at once by the init block, which registers this view as both its page-change and stretch
 * listener. While a pull is under way, onScrolled switches the left or right header's tip text and
 * arrow rotation whenever the pull crosses Distance. onRefresh then calls the StretchPagerCallback
 * if the pull reached Distance, and onRelease resets the header. The header views reach the pager
 * only through setStretchPagerCallback, and subclasses override setData, getDisplayingView and the
 * lifecycle hooks.
 */
package com.rentevio.android.ui.module.feed.view.feedwatcher

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.extensions.gc
import com.rentevio.android.ui.view.stretchpager.OnStretchListener
import com.rentevio.android.ui.view.stretchpager.StretchPager
import kotlin.math.absoluteValue

open class FeedWatcherView(context: Context) : FrameLayout(context), ViewPager.OnPageChangeListener, OnStretchListener {

    interface DataProvider {
        fun currentFeedPosition(): Int
    }

    /**
     * Holds one displayable item; isImage and isVideo only compare type against the companion
     * constants, so any other type value is neither.
     */
    class FeedData(
            var thumb: String,
            var show: String,
            var origin: String,
            var type: Int,
            var position: Int,
            var count: Int,
            var feed: Feed
    ) {
        var commentId: String? = null
        val isImage get() = type == TYPE_IMAGE
        val isVideo get() = type == TYPE_VIDEO

        companion object {
            const val TYPE_IMAGE = 1
            /**
             * Derived from TYPE_IMAGE, so it is 2 and can never equal TYPE_IMAGE.
             */
            const val TYPE_VIDEO = TYPE_IMAGE + 1
        }
    }

    /**
     * The two Enable methods are read only inside setStretchPagerCallback to pick which header
     * views to attach; the two callbacks fire from onRefresh. stretchRightCallback receives the
     * current feed field, which may be null.
     */
    interface StretchPagerCallback {
        fun stretchLeftEnable(): Boolean
        fun stretchLeftCallback()
        fun stretchRightEnable(): Boolean
        fun stretchRightCallback(feed: Feed?)
    }

    private var stretchPagerCallback: StretchPagerCallback? = null

    protected var dataProvider: DataProvider? = null

    fun addDataProvider(dataProvider: DataProvider?) {
        this.dataProvider = dataProvider
    }

    var feed: Feed? = null
    var feedPosition: Int = 0

    /**
     * The init block's addView forces this lazy value at construction, so the id and both listener
     * registrations are in place before any page or stretch event.
     */
    protected val stretchPager: StretchPager by lazy {
        StretchPager(context).apply {
            id = R.id.feed_watcher_stretch_pager
            addOnPageChangeListener(this@FeedWatcherView)
            setOnStretchListener(this@FeedWatcherView)
        }
    }

    /**
     * Events reach these listeners in the order they were added; addOnPageChangeListener drops
     * null and duplicates, so each listener gets each event once.
     */
    protected val onPageChangeListeners = arrayListOf<ViewPager.OnPageChangeListener>()

    protected var onPressListener: FeedView.OnPressListener? = null

    protected var onViewListener: FeedView.OnViewListener? = null

    init {
        addView(stretchPager)
    }

    fun addOnPageChangeListener(listener: ViewPager.OnPageChangeListener?) {
        if (listener == null) {
            return
        }
        if (!onPageChangeListeners.contains(listener)) {
            onPageChangeListeners.add(listener)
        }
    }

    /**
     * Updated only in onPageSelected, so it reads 0 until the first selection, whatever page the
     * pager shows.
     */
    var currentPosition: Int = 0
        private set
    override fun onPageScrollStateChanged(state: Int) {
        onPageChangeListeners.forEach { it.onPageScrollStateChanged(state) }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        onPageChangeListeners.forEach {
            it.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }
    }

    override fun onPageSelected(position: Int) {
        currentPosition = position
        onPageChangeListeners.forEach { it.onPageSelected(position) }
    }

    fun addOnPressListener(listener : FeedView.OnPressListener?){
        onPressListener = listener
    }

    fun addOnViewListener(listener: FeedView.OnViewListener?){
        onViewListener = listener
    }

    // 1 once the pull has passed Distance, otherwise 0
    private var lastStatus = 0
    // direction 1 is a pull at the left edge, 16 a pull at the right edge
    override fun onScrolled(direction: Int, distance: Int) {
        // The tip text and animation change only when status flips. For example, with Distance
        // 150, a pull of 140 keeps status 0 and does nothing. A pull of 160 sets status 1, shows
        // gd_pull_refresh and turns the arrow to -180. Returning to 140 runs animLeftEnd. The sign
        // of distance is ignored.
        if (1 == direction) {
            val status = if (distance.absoluteValue > Distance) 1 else 0
            if (status != lastStatus) {
                val tvTips = leftView4StretchPager.findViewById<TextView>(R.id.tv_tips)
                val ivPull = leftView4StretchPager.findViewById<ImageView>(R.id.iv_pull)
                tvTips.text = resources.getString(if (status != 0) R.string.gd_pull_refresh else R.string.gd_pull_normal)
                if (status == 0 && 1 == lastStatus) {
                    ivPull.startAnimation(animLeftEnd)
                } else if (1 == status) {
                    ivPull.startAnimation(animLeftStart)
                }
            }
            lastStatus = status
        } else if (16 == direction) {
            val status = if (distance.absoluteValue > Distance) 1 else 0
            if (status != lastStatus) {
                val tvTips = rightView4StretchPager.findViewById<TextView>(R.id.tv_tips)
                val ivPull = rightView4StretchPager.findViewById<ImageView>(R.id.iv_pull)
                tvTips.text = resources.getString(if (status != 0) R.string.gd_pull_refresh else R.string.gd_pull_normal)
                if (status == 0 && 1 == lastStatus) {
                    ivPull.startAnimation(animRightEnd)
                } else if (1 == status) {
                    ivPull.startAnimation(animRightStart)
                }
            }
            lastStatus = status
        }
    }

    /**
     * Fires only when distance reaches Distance; without a callback set, nothing happens.
     */
    override fun onRefresh(direction: Int, distance: Int) {
        if (1 == direction) {
            if (distance >= Distance) {
                stretchPagerCallback?.stretchLeftCallback()
            }
        } else if (16 == direction) {
            if (distance >= Distance) {
                stretchPagerCallback?.stretchRightCallback(feed)
            }
        }
    }

    override fun onRelease(direction: Int) {
        // Cleared first so the next pull at either edge starts from status 0.
        lastStatus = 0
        // Any exception while finding the header views or setting text is swallowed.
        try {
            if (1 == direction) {
                val tvTips = leftView4StretchPager.findViewById<TextView>(R.id.tv_tips)
                val ivPull = leftView4StretchPager.findViewById<ImageView>(R.id.iv_pull)
                ivPull.clearAnimation()
                tvTips.text = resources.getString(R.string.gd_pull_normal)
            } else if (16 == direction) {
                val tvTips = rightView4StretchPager.findViewById<TextView>(R.id.tv_tips)
                val ivPull = rightView4StretchPager.findViewById<ImageView>(R.id.iv_pull)
                ivPull.clearAnimation()
                tvTips.text = resources.getString(R.string.gd_pull_normal)
            }
        } catch (e: Throwable) {
        }
    }

    fun setStretchPagerCallback(stretchPagerCallback: StretchPagerCallback?) {
        this.stretchPagerCallback = stretchPagerCallback
        // The enable flags are checked only here, so a later change in them has no effect until
        // this is called again. A null callback passes null for both headers.
        stretchPager.setRefreshView(if (stretchPagerCallback?.stretchLeftEnable() == true) leftView4StretchPager else null, if (stretchPagerCallback?.stretchRightEnable() == true) rightView4StretchPager else null)
    }

    /**
     * Base version has nothing to display and returns null.
     */
    open fun getDisplayingView(): View? {
        return null
    }

    /**
     * Base version stores only feed and feedPosition; feedItemPosition is unused here.
     */
    open fun setData(feed: Feed?, feedPosition: Int, feedItemPosition: Int) {
        this.feed = feed
        this.feedPosition = feedPosition
    }

    /**
     * Inflated once on first use and reused; onScrolled and onRelease look up tv_tips and iv_pull
     * inside it.
     */
    private val leftView4StretchPager by lazy {
        LayoutInflater.from(context).inflate(R.layout.item_pager_left, null)
    }

    private val rightView4StretchPager by lazy {
        LayoutInflater.from(context).inflate(R.layout.item_pager_right, null)
    }

    /**
     * 50 dp in pixels, rounded: density 2.0 gives 100.5, which becomes 100, and density 3.0 gives
     * 150. It uses the system display metrics, not the view's context.
     */
    private val Distance = (Resources.getSystem().displayMetrics.density * 50 + 0.5).toInt()

    /**
     * Start animations keep fillAfter so the arrow stays turned while the pull is past Distance.
     * End animations lack it, so the arrow drops back to its untransformed pose when they finish.
     */
    private val animLeftStart by lazy {
        RotateAnimation(0f, -180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            fillAfter = true
            duration = 300
        }
    }
    private val animLeftEnd by lazy {
        RotateAnimation(-180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 300
        }
    }
    private val animRightStart by lazy {
        RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            fillAfter = true
            duration = 300
        }
    }
    private val animRightEnd by lazy {
        RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 300
        }
    }

    open fun onDestroyView() {
        gc()
    }

    open fun onResume() {
    }

    open fun onPause(delay: Boolean = false) {
    }

    /**
     * Base lifecycle hooks do nothing, and onBackPressed returns false; subclasses override them
     * as needed.
     */
    open fun onBackPressed(): Boolean {
        return false
    }
}
