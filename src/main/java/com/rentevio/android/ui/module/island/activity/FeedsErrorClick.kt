/*
 * Click handler for the feed list error view that calls onPageChange(true) on the held
 * IslandActivity.
 */
package com.rentevio.android.ui.module.island.activity

class FeedsErrorClick(private val island: IslandActivity) : () -> Unit {

    override fun invoke() {
        island.onPageChange(true)
    }

}
