/*
 * Recycler view that, while interceptTouch is true, asks its nearest ViewPager ancestor on every
 * dispatched touch event not to intercept, so the pager does not take over the gesture. Setting it
 * to false lets the pager swipe again.
 */
package com.rentevio.android.ui.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewParent
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

class MineRecyclerView : RecyclerView {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    var interceptTouch: Boolean = true

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (interceptTouch) {
            // Walk up to the enclosing ViewPager and keep it from stealing the touch
            var parent: ViewParent = this
            do {
                parent = parent.parent
            } while (parent !is ViewPager)

            parent.requestDisallowInterceptTouchEvent(true)
        }

        return super.dispatchTouchEvent(event)
    }
}
