/*
 * Click handler for the empty club room list that calls onPageChange(true) on the held
 * IslandActivity.
 */
package com.rentevio.android.ui.module.island.activity

class ClubRoomsOnEmptyClick(private val island: IslandActivity) : () -> Unit {

    override fun invoke() {
        island.onPageChange(true)
    }

}
