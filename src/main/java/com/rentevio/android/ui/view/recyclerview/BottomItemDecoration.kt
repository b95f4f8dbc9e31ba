/*
 * Item decoration that adds bottom space only to the view bound to the last adapter position. The
 * dp-to-pixel helper here is shared by the grid decorations in this package.
 */
package com.rentevio.android.ui.view.recyclerview

import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves [bottomDp] of space under the last item, so the end of a list can scroll clear of a bar
 * drawn over it (54dp on the home page). Adding it twice stacks the space.
 */
class BottomItemDecoration(private val bottomDp: Float) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // NO_POSITION covers views that are being removed or are not yet bound. With 10 items only
        // position 9 matches.
        if (position != RecyclerView.NO_POSITION && position == state.itemCount - 1) {
            // Every other item keeps the zero offsets RecyclerView hands in.
            outRect.bottom = dpToPx(parent, bottomDp)
        }
    }
}

/** dp to px with the list's own display metrics, rounded to the nearest pixel. */
internal fun dpToPx(view: View, dp: Float): Int =
    Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, view.resources.displayMetrics))
