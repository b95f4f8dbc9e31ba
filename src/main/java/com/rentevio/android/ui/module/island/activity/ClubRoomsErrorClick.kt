/*
 * Click handler for the club room error view that calls onPageChange(true) on the held
 * IslandActivity.
 */
package com.rentevio.android.ui.module.island.activity

class ClubRoomsErrorClick(private val island: IslandActivity) : () -> Unit {

    override fun invoke() {
        island.onPageChange(true)
    }

}
