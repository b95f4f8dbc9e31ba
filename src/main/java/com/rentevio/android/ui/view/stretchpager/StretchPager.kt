/*
 * Adds over-pull at the ends of a ViewPager. Two optional edge views become extra children,
 * measured and laid out just outside the first and last page. Touch handling watches for a mostly
 * horizontal drag past touch slop that heads outwards from an end page. Once it sees one, it takes
 * every event of the gesture, scrolls the pager itself instead of through ViewPager, and reports
 * the distance. stretchDirection doubles as the pulling flag, and baseScrollX, captured when a
 * pull starts, is both the origin of each scroll and the target of the spring-back.
 */
package com.rentevio.android.ui.view.stretchpager

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/**
 * ViewPager that can be pulled past its first and last page when an edge view is set for that
 * side (setRefreshView). The pages move aside by half the finger's travel and the edge view shows
 * in the gap; the OnStretchListener hears the pull, and when the finger lifts the pages spring
 * back.
 */
open class StretchPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    /**
     * The DIRECTION_* values are the ones handed to OnStretchListener. A stretchDirection of 0
     * means no pull is under way.
     */
    companion object {
        const val DIRECTION_LEFT = 1
        const val DIRECTION_RIGHT = 16
        private const val DAMPING = 0.5f
        private const val SPRING_BACK_MS = 250L
    }

    /**
     * The edge views are ordinary children of the pager: addEdgeViews adds them and onLayout
     * positions them.
     */
    private var leftView: View? = null
    private var rightView: View? = null
    private var listener: OnStretchListener? = null

    /**
     * Minimum finger travel, in pixels, before a drag can start a pull.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var stretchDirection = 0
    /**
     * The x of the move that started the pull. Travel is measured from here rather than from the
     * down point, so the slop already covered does not count.
     */
    private var stretchStartX = 0f
    /**
     * The scroll position of the current page when the pull began.
     */
    private var baseScrollX = 0
    /**
     * The damped pull in pixels, never negative.
     */
    private var distance = 0
    /**
     * Kept so that a new pull can cancel a spring-back that is still running.
     */
    private var springBack: ValueAnimator? = null

    fun setOnStretchListener(listener: OnStretchListener?) {
        this.listener = listener
    }

    /** Edge views for the left and right side; null leaves that side without a pull. */
    fun setRefreshView(left: View?, right: View?) {
        // The old edge views are removed first, so swapping them leaves no stale children behind.
        leftView?.let { removeView(it) }
        rightView?.let { removeView(it) }
        leftView = left
        rightView = right
        addEdgeViews()
        requestLayout()
    }

    override fun setAdapter(adapter: PagerAdapter?) {
        super.setAdapter(adapter)
        // Replacing an adapter makes ViewPager drop every child that is not a page.
        addEdgeViews()
    }

    private fun addEdgeViews() {
        for (edge in listOfNotNull(leftView, rightView)) {
            // Views that already have a parent are skipped, so repeated calls from setAdapter and
            // setRefreshView never add a view twice.
            if (edge.parent == null) {
                addView(edge, LayoutParams())
            }
        }
    }

    /**
     * True from the move that starts a pull until the finger lifts or the gesture is cancelled.
     * Both touch handlers branch on it.
     */
    val isStretching: Boolean
        get() = stretchDirection != 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // ViewPager measures the edge views as pages of width 0; give them their own width.
        val pageWidth = measuredWidth - paddingLeft - paddingRight
        val pageHeight = measuredHeight - paddingTop - paddingBottom
        for (edge in listOfNotNull(leftView, rightView)) {
            // At most one page wide and exactly one page high, so an edge view never covers more
            // than a page.
            edge.measure(
                MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(pageHeight, MeasureSpec.EXACTLY)
            )
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // ViewPager lays out only its pages; the edge views sit just outside the first and last.
        val pageWidth = width - paddingLeft - paddingRight
        val top = paddingTop
        leftView?.let {
            // The left view ends where the first page begins, so it shows only while scrollX is
            // below 0.
            it.layout(paddingLeft - it.measuredWidth, top, paddingLeft, top + it.measuredHeight)
        }
        rightView?.let {
            val count = adapter?.count ?: 0
            // Right edge of the last page. With 3 pages 1000px wide, a 20px margin and no padding,
            // it is 2 × 1020 + 1000 = 3040. An empty adapter places the view after one page width.
            val lastRight = paddingLeft + (count - 1).coerceAtLeast(0) * (pageWidth + pageMargin) + pageWidth
            it.layout(lastRight, top, lastRight + it.measuredWidth, top + it.measuredHeight)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // During a pull every event is taken from the children, so they cannot react to the drag.
        if (isStretching) {
            return true
        }
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
            }
            // A move that starts a pull is intercepted, and onTouchEvent handles the rest of the
            // gesture.
            MotionEvent.ACTION_MOVE -> if (startStretch(ev)) return true
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // While not pulling, events go to ViewPager unless this move starts a pull. In that case
        // the same event falls through and is handled below as the first move of the pull.
        if (!isStretching) {
            if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
                downX = ev.x
                downY = ev.y
            }
            if (ev.actionMasked != MotionEvent.ACTION_MOVE || !startStretch(ev)) {
                return super.onTouchEvent(ev)
            }
        }
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                val travel = ev.x - stretchStartX
                distance = when (stretchDirection) {
                    // Travel is halved and held at 0 or more, so moving back past the starting
                    // point leaves the pages at rest instead of paging inward. For example, 120px
                    // rightward on the first page gives a distance of 60.
                    DIRECTION_LEFT -> (travel * DAMPING).toInt().coerceAtLeast(0)
                    else -> (-travel * DAMPING).toInt().coerceAtLeast(0)
                }
                // A left pull scrolls below baseScrollX and uncovers leftView. A right pull
                // scrolls past it and uncovers rightView.
                scrollTo(if (stretchDirection == DIRECTION_LEFT) baseScrollX - distance else baseScrollX + distance, 0)
                listener?.onScrolled(stretchDirection, distance)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> finishStretch()
        }
        // Every event of a pull is consumed.
        return true
    }

    /** Starts a pull when the finger moves outwards past the first or last page. */
    private fun startStretch(ev: MotionEvent): Boolean {
        val dx = ev.x - downX
        val dy = ev.y - downY
        // The drag must exceed the touch slop and be more sideways than vertical. Otherwise it
        // stays with ViewPager or a parent.
        if (abs(dx) <= touchSlop || abs(dx) <= abs(dy)) {
            return false
        }
        val count = adapter?.count ?: return false
        val direction = when {
            // A single-page pager is both first and last, so a rightward drag is tested first.
            dx > 0 && currentItem == 0 && leftView != null -> DIRECTION_LEFT
            dx < 0 && currentItem == count - 1 && rightView != null -> DIRECTION_RIGHT
            else -> return false
        }
        springBack?.cancel()
        // The pull starts from where the current page rests.
        baseScrollX = currentItem * (width - paddingLeft - paddingRight + pageMargin)
        stretchDirection = direction
        stretchStartX = ev.x
        distance = 0
        // Stops an enclosing scroller from taking the rest of the gesture.
        parent?.requestDisallowInterceptTouchEvent(true)
        return true
    }

    private fun finishStretch() {
        val direction = stretchDirection
        // Cleared before the callbacks, so isStretching is already false inside them.
        stretchDirection = 0
        listener?.onRefresh(direction, distance)
        listener?.onRelease(direction)
        distance = 0
        // Animates from wherever the pull ended back to the page's resting scroll. The animator is
        // kept so startStretch can cancel it.
        springBack = ValueAnimator.ofInt(scrollX, baseScrollX).apply {
            duration = SPRING_BACK_MS
            addUpdateListener { scrollTo(it.animatedValue as Int, 0) }
            start()
        }
    }
}
