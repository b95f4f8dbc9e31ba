/*
 * A RecyclerView subclass for XML layouts. Its touch dispatch passes straight to RecyclerView, so
 * it behaves like its parent.
 */
package com.rentevio.android.ui.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class CustomRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return super.dispatchTouchEvent(ev)
    }
}
