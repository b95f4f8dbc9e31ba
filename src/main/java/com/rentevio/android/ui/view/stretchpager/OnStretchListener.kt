package com.rentevio.android.ui.view.stretchpager

/**
 * Hears a StretchPager being pulled past its first or last page. direction is
 * StretchPager.DIRECTION_LEFT (1, pulling right on the first page) or StretchPager.DIRECTION_RIGHT
 * (16, pulling left on the last page); distance is how far, in pixels, the edge view shows.
 */
interface OnStretchListener {
    /** While the pull goes on. */
    fun onScrolled(direction: Int, distance: Int)

    /** When the finger lifts, with the distance reached. */
    fun onRefresh(direction: Int, distance: Int)

    /** Right after onRefresh, as the pager springs back. */
    fun onRelease(direction: Int)
}
