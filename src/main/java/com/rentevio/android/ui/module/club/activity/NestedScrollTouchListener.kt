/*
 * Lets the multi-line name field scroll inside a scrolling parent by asking the parent not to
 * intercept its touches. It always returns false, so the field still handles every event itself.
 */
package com.rentevio.android.ui.module.club.activity

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.rentevio.android.R
import com.rentevio.android.ui.extensions.canVerticalScroll

class NestedScrollTouchListener : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        v ?: return false
        event ?: return false
        // Only the name field is handled; touches on other views pass through unchanged.
        if (v.id == R.id.et_name && v is EditText) {
            if (v.canVerticalScroll()) {
                // 多行控件 和 外部控件 竖向滑动时会有冲突 父布局要禁止拦截事件
                v.parent?.requestDisallowInterceptTouchEvent(true)
                when (event.action) {
                    // For ACTION_DOWN the request is undone right after it is made, so the parent
                    // may still intercept that event.
                    MotionEvent.ACTION_DOWN -> v.parent?.requestDisallowInterceptTouchEvent(false)
                }
            }
        }
        return false
    }

}
