/*
 * A shared callback that takes any nullable result and discards it.
 */
package com.rentevio.android.ui.module.club.activity

internal object DeleteClubRoomAck : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
    }
}
