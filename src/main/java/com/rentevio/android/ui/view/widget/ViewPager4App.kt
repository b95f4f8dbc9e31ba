/*
 * One flag gates both touch entry points of the pager. While it is false, the pager neither takes
 * a gesture from its pages nor handles one itself, so swipes reach the pages' contents. Changing
 * pages from code does not go through these methods, so it is unaffected.
 */
package com.rentevio.android.ui.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * The app's ViewPager. Swiping between pages can be switched off with setScrollable(false), for
 * example while a horizontal list inside a page is being dragged; setCurrentItem still works.
 */
open class ViewPager4App @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    private var scrollable = true

    fun setScrollable(scrollable: Boolean) {
        this.scrollable = scrollable
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // The flag is read on every event, not once per gesture.
        return scrollable && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return scrollable && super.onTouchEvent(ev)
    }
}
