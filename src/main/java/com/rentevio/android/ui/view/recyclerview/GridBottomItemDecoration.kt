/*
 * Works out from the item count which adapter positions fall in the grid's last row, and gives
 * each of them bottom space.
 */
package com.rentevio.android.ui.view.recyclerview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves [bottomDp] of space under each item of the last row of a grid with [spanCount] columns
 * (every item spanning one column), so the grid ends with that gap.
 */
class GridBottomItemDecoration(private val spanCount: Int, private val bottomDp: Float) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        // This is the first position of the last row. With 7 items and 3 columns it is (6 / 3) * 3
        // = 6, so only item 6 gets the gap. With 6 items it is 3, covering items 3 to 5.
        val lastRowStart = (state.itemCount - 1) / spanCount * spanCount
        if (position >= lastRowStart) {
            outRect.bottom = dpToPx(parent, bottomDp)
        }
    }
}
