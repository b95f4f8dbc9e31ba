/*
 * A shared no-argument callback with an empty body.
 */
package com.rentevio.android.ui.module.club.activity

internal object ClubRoomTalkingEmpty : () -> Unit {

    override fun invoke() {

    }
}
