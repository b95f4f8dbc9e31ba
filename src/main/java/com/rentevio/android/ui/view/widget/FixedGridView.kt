/*
 * Makes the grid measure itself at the full height of all its rows instead of a bounded, scrolling
 * height, so an outer scroll view does the scrolling; only the height given to measurement
 * changes.
 */
package com.rentevio.android.ui.view.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

/**
 * GridView that is as tall as all its rows, for use inside a scroll view: it never scrolls itself.
 */
class FixedGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : GridView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Int.MAX_VALUE shr 2 is the largest size that fits beside a MeasureSpec's two mode bits,
        // and with AT_MOST the grid takes the total height of its rows.
        val expandSpec = MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, expandSpec)
    }
}
