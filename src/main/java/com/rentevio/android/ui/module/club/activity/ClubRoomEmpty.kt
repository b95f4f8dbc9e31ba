/*
 * A shared no-argument callback whose body is empty, so it does nothing.
 */
package com.rentevio.android.ui.module.club.activity

internal object ClubRoomEmpty : () -> Unit {

    override fun invoke() {
    }
}
