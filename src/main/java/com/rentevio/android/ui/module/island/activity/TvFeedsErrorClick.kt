/*
 * Click handler for the TV list error view that calls onPageChange(true) on the held
 * IslandActivity.
 */
package com.rentevio.android.ui.module.island.activity

class TvFeedsErrorClick(private val island: IslandActivity) : () -> Unit {

    override fun invoke() {
        island.onPageChange(true)
    }

}
