/*
 * Robolectric test of GridSpacingItemDecoration on a four-column GridLayoutManager at xhdpi, where
 * 1dp is 2px. Eight fixed-height cells are measured and laid out in a 400×800 px RecyclerView. The
 * left, right and top inset of each cell is then read from the layout manager. The checks cover
 * the outer edges, the sum of the insets between neighbours, and the match between rows.
 */
package com.rentevio.android.ui.view.recyclerview

import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The picture grid of a new feed: 3dp between columns and rows, nothing on the outer edges. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class GridSpacingItemDecorationTest {

    @Test
    fun columnsAndRowsAreSeparatedByTheGap() {
        val context = RuntimeEnvironment.getApplication()
        val grid = RecyclerView(context).apply {
            // As CreateFeedActivity sets up rvCreateThreadAddImage.
            layoutManager = GridLayoutManager(context, 4)
            // The column count matches the manager's span count of 4; both spacings are 3dp.
            addItemDecoration(GridSpacingItemDecoration(4, 3f, 3f))
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = 8
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : RecyclerView.ViewHolder(View(context).apply {
                        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100)
                    }) {}
            }
            // An exact measure and layout binds the eight holders and applies the decoration.
            // Without them findViewHolderForAdapterPosition gives null.
            measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY))
            layout(0, 0, 400, 800)
        }
        val manager = grid.layoutManager!!
        val cells = (0 until 8).map { grid.findViewHolderForAdapterPosition(it)!!.itemView }
        val left = cells.map { manager.getLeftDecorationWidth(it) }
        val right = cells.map { manager.getRightDecorationWidth(it) }
        val gap = 6 // 3dp at xhdpi

        assertEquals(0, left[0])
        assertEquals(0, right[3])
        // Only the sum between neighbours is fixed. With 6px per gap, the three inner gaps of a
        // 400px row take 18px however each pair splits it.
        assertEquals(listOf(gap, gap, gap), (0 until 3).map { right[it] + left[it + 1] })
        // Cells 4 to 7 form the second row and get the same horizontal insets as the first row.
        assertEquals(left.subList(0, 4), left.subList(4, 8))
        // The first row has no top inset; the second is pushed down by one gap.
        assertEquals(listOf(0, 0, 0, 0, gap, gap, gap, gap), cells.map { manager.getTopDecorationHeight(it) })
    }
}
