/*
 * Applies the same right and bottom offsets, converted from whole dp, to every item without
 * looking at its position.
 */
package com.rentevio.android.ui.view.recyclerview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Gives every cell [rightDp] of space on its right and [bottomDp] below it, so all cells of the
 * grid keep the same size.
 */
class GridRightAndBottomSpacingDecoration(private val rightDp: Int, private val bottomDp: Int) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Because every cell gives up the same space, the last column and the last row also keep
        // the gap along the grid's outer edge.
        outRect.right = dpToPx(parent, rightDp.toFloat())
        outRect.bottom = dpToPx(parent, bottomDp.toFloat())
    }
}
