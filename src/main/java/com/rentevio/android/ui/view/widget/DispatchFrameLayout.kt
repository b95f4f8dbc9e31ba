/*
 * Lets an owner observe every touch event that reaches this layout before normal dispatch; the
 * listener cannot consume or change the event's handling, because super's result is always
 * returned.
 */
package com.rentevio.android.ui.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * 带有触摸预处理回调的 FrameLayout。
 *
 * `dispatchTouchEvent(ev)` 中先回调 dispatchListener(ev)，再调用 super
 */
class DispatchFrameLayout(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    var dispatchListener: (MotionEvent?) -> Unit = {}

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        dispatchListener(ev)
        return super.dispatchTouchEvent(ev)
    }
}
