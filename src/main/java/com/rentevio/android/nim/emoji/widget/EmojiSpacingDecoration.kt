/*
 * Spreads a fixed dp gap evenly around the cells of a grid, so every column gets the same width
 * and the same gaps.
 */
package com.rentevio.android.nim.emoji.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.rentevio.android.utils.ScreenUtils

class EmojiSpacingDecoration(
    var spanCount: Int,
    spacing: Int,
    var includeEdge: Boolean = false
): RecyclerView.ItemDecoration() {

    /**
     * The dp argument is converted once here; all offsets below are in pixels.
     */
    var spacing = ScreenUtils.dpToPx(spacing)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if(parent.adapter == null) return

        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount
        if (includeEdge) {
            // Each side gets a share of spacing so that one cell's right and its neighbour's left
            // add up to one full gap. With 8 spans and 32 px, column 0 gets left 32 and right 4,
            // and column 1 gets left 28 and right 8.
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
            if (position < spanCount) { // top edge
                outRect.top = spacing
            }
            outRect.bottom = spacing // item bottom
        } else {
            // Without edges, the outer sides get nothing and only rows after the first get a top
            // gap.
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            if (position >= spanCount) {
                outRect.top = spacing
            }
        }
    }

}
