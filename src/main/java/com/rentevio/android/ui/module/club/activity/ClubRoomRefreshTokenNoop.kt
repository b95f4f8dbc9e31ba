package com.rentevio.android.ui.module.club.activity

/**
 * Singleton no-argument callback; invoking it has no effect at all.
 */
object ClubRoomRefreshTokenNoop : () -> Unit {
    override fun invoke() {

    }
}
