package com.rentevio.android.ui.module.club.activity

/**
 * Singleton no-argument callback whose invoke has an empty body.
 */
object ClubRoomRefreshTokenDoneNoop : () -> Unit {
    override fun invoke() {

    }
}
