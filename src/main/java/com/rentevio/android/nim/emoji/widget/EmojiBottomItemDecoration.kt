/*
 * Adds bottom space to the items of a grid's last row, provided spanCount matches the layout. The
 * gap is given in dp and converted once.
 */
package com.rentevio.android.nim.emoji.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.rentevio.android.utils.ScreenUtils

/**
 * Extra gap (dp) below the last row of a grid, so its items are not flush with the bottom edge.
 */
class EmojiBottomItemDecoration(
    var spanCount: Int,
    bottom: Int
) : RecyclerView.ItemDecoration() {

    /**
     * Converted at construction; assigning bottom later takes pixels, not dp.
     */
    var bottom = ScreenUtils.dpToPx(bottom)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val count = parent.adapter?.itemCount ?: return
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        // Assumes every item spans one column, so the last row starts at the last multiple of
        // spanCount.
        val lastRowStart = (count - 1) / spanCount * spanCount
        // Example: with 10 items and spanCount 4, (9 / 4) * 4 = 8, so positions 8 and 9 get the
        // gap.
        if (position >= lastRowStart) {
            outRect.bottom += this.bottom
        }
    }
}
