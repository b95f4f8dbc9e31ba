package com.rentevio.android.ui.module.club.activity

/**
 * Request-talk callback with nothing to do.
 */
object ClubRoomRequestTalkNoop : () -> Unit {
    override fun invoke() {

    }
}
