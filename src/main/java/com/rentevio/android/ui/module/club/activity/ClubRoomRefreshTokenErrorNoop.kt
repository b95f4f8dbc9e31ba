package com.rentevio.android.ui.module.club.activity

/**
 * Singleton error callback that receives a Throwable and discards it unhandled.
 */
object ClubRoomRefreshTokenErrorNoop : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {

    }
}
