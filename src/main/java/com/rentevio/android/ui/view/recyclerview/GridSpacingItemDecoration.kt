/*
 * Splits the horizontal gap among the cells of each row by column index, and adds a top gap to
 * every row except the first.
 */
package com.rentevio.android.ui.view.recyclerview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps between the cells of a grid with [spanCount] columns (every item spanning one
 * column): [horizontalDp] between columns and [verticalDp] between rows, none on the outer edges.
 * Each cell gives up the same width: with a 30px gap and 3 columns the left/right offsets are
 * 0/20, 10/10 and 20/0. Rows after the first get the vertical gap on top.
 */
class GridSpacingItemDecoration(
    private val spanCount: Int,
    private val horizontalDp: Float,
    private val verticalDp: Float
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        val horizontal = dpToPx(parent, horizontalDp)
        // The column follows from the position alone, which holds only while every item spans one
        // column.
        val column = position % spanCount
        outRect.left = column * horizontal / spanCount
        // Each column's right offset and the next column's left offset add up to the full gap.
        // Integer division can make cells differ by a pixel: a 10px gap over 3 columns gives
        // left/right 0/7, 3/4 and 6/0.
        outRect.right = horizontal - (column + 1) * horizontal / spanCount
        // Positions below spanCount form the first row, so the top edge stays flush.
        if (position >= spanCount) {
            outRect.top = dpToPx(parent, verticalDp)
        }
    }
}
