/*
 * Puts a direction check in front of NestedScrollView's interception, measured from where the
 * gesture went down. Moves that are mostly sideways return false before the scroll view's own
 * logic sees them.
 */
package com.rentevio.android.ui.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView
import kotlin.math.abs

/**
 * NestedScrollView that only takes over vertical drags. A drag that moves more sideways than up or
 * down is left to the children and to an enclosing pager, so paging sideways still works while
 * the content scrolls vertically.
 */
class CustomNestedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    private var downX = 0f
    private var downY = 0f

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                // Compares total travel since the down, not the change per event. Moving 30px
                // sideways and 10px down refuses interception, and a tie goes to the scroll view.
                if (abs(ev.x - downX) > abs(ev.y - downY)) {
                    return false
                }
            }
        }
        // The down has to reach super so that NestedScrollView can start its own drag tracking.
        return super.onInterceptTouchEvent(ev)
    }
}
