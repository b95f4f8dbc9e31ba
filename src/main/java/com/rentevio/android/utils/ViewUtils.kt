/*
 * Helpers for views: click listeners that drop taps arriving within 500 ms of the last accepted
 * one, an overlay added over the content frame, rounded outline clipping, layout-size setters, an
 * end-of-list scroll hook, hit tests, overlay removal by id and release of drawables in a tree.
 * The only state is the throttle, whose last accepted tap time lives in each listener instance.
 */
package com.rentevio.android.utils

import android.app.Activity
import android.graphics.Outline
import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

/**
 * View helpers: click listeners that ignore repeated taps, rounded clipping, sizes.
 */
object ViewUtils {

    /** Taps on one view closer together than this count as one. */
    private const val CLICK_INTERVAL = 500L

    /**
     * A click listener that passes on a tap only when the previous one it passed on was at least
     * CLICK_INTERVAL ago, so a double tap does not open a screen twice.
     */
    abstract class CustomClickListener : View.OnClickListener {
        /**
         * Zero means no tap has been accepted yet, so the first tap always passes, even right
         * after boot when elapsedRealtime is still small.
         */
        private var lastClickTime = 0L

        override fun onClick(v: View?) {
            // elapsedRealtime is monotonic, so a change of wall-clock time cannot block or release
            // taps. Example: taps at 1000, 1300 and 1600 ms pass the first and third, because 300
            // is under 500 and 600 is not.
            val now = SystemClock.elapsedRealtime()
            if (lastClickTime != 0L && now - lastClickTime < CLICK_INTERVAL) return
            lastClickTime = now
            onSingleClick()
        }

        abstract fun onSingleClick()
    }

    /** Sets the listener, which then hears a repeated tap only once (see CustomClickListener). */
    fun clicks(view: View?, onClickListener: View.OnClickListener?) {
        if (onClickListener == null) {
            view?.setOnClickListener(null)
            return
        }
        // Each call wraps the callback in a new listener, so the throttle state starts fresh
        // whenever clicks is called again. The wrapped listener receives the captured view.
        view?.setOnClickListener(object : CustomClickListener() {
            override fun onSingleClick() {
                onClickListener.onClick(view)
            }
        })
    }

    fun clicks(view: View?, block: (View) -> Unit) {
        // Routed through the overload above, so the lambda gets the same throttling.
        clicks(view, View.OnClickListener { block(it) })
    }

    /** Lays [view] over the activity's content, filling it, unless it is on screen already. */
    fun addOverContent(activity: Activity, view: View?) {
        // A view that already has a parent is skipped, because adding it a second time would
        // throw.
        if (view == null || view.parent != null) return
        activity.findViewById<ViewGroup>(android.R.id.content).addView(
            view,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
    }

    fun longClicks(view: View?, onLongClickListener: View.OnLongClickListener?) {
        view?.setOnLongClickListener(onLongClickListener)
    }

    /** Clips the view and its content to rounded corners of the given radius in dp. */
    fun setClipViewCornerRadius(view: View?, cornerRadius: Int) {
        setClipViewCornerRadius(view, cornerRadius.toFloat())
    }

    fun setClipViewCornerRadius(view: View?, cornerRadius: Float) {
        if (view == null) return
        // The pixel radius is computed once here. Later size changes still reshape the outline,
        // because getOutline reads the current width and height.
        val radiusPx = ScreenUtils.dpToPx(cornerRadius).toFloat()
        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(v: View, outline: Outline) {
                outline.setRoundRect(0, 0, v.width, v.height, radiusPx)
            }
        }
        // Without clipToOutline the outline shapes only the shadow. With it, drawing is clipped to
        // the rounded rectangle.
        view.clipToOutline = true
    }

    /** Heights and widths are in px. */
    fun setViewHeight(view: View?, height: Int) {
        val params = view?.layoutParams ?: return
        params.height = height
        // Reassigning the params makes the view lay out again. A view without params is left
        // alone.
        view.layoutParams = params
    }

    fun setViewWidth(view: View?, width: Int) {
        val params = view?.layoutParams ?: return
        params.width = width
        view.layoutParams = params
    }

    fun setViewWidthHeight(view: View?, width: Int, height: Int) {
        val params = view?.layoutParams ?: return
        params.width = width
        params.height = height
        view.layoutParams = params
    }

    /**
     * Calls block each time the list is scrolled down to its end (it cannot scroll further down),
     * e.g. to load the next page.
     */
    fun recyclerViewScrolltoBottomOnListener(recyclerView: RecyclerView, block: () -> Unit) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls count, and canScrollVertically(1) returning false means
                // the bottom edge is reached. A list too short to scroll never produces dy > 0, so
                // it never triggers.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) block()
            }
        })
    }

    /** True when the event's screen point lies on the view as it is shown now. */
    fun isTouchInView(view: View?, ev: MotionEvent): Boolean {
        if (view == null || !view.isShown) return false
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // Both sides use screen coordinates, getLocationOnScreen for the view and rawX/rawY for
        // the event, so the test does not depend on the view's parent.
        val rect = Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
        return rect.contains(ev.rawX.toInt(), ev.rawY.toInt())
    }

    /** Removes every view with the id from inside the view, at any depth. */
    fun removeExistingOverlayInView(view: View, viewId: Int) {
        if (view !is ViewGroup) return
        // Iterating from the last child down keeps the indices valid while children are removed. A
        // matching child is dropped with its whole subtree, which is not searched further.
        for (i in view.childCount - 1 downTo 0) {
            val child = view.getChildAt(i)
            if (child.id == viewId) {
                view.removeView(child)
            } else {
                removeExistingOverlayInView(child, viewId)
            }
        }
    }

    /** Drops the images a view tree holds (image content and backgrounds) so they can be freed. */
    fun gc(view: View) {
        // Recurses depth-first, clearing the background of every view and the image drawable of
        // every ImageView; the views stay attached.
        view.background = null
        if (view is ImageView) view.setImageDrawable(null)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) gc(view.getChildAt(i))
        }
    }
}
