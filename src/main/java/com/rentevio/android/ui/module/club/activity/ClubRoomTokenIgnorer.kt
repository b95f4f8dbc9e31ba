/*
 * Singleton token callback that accepts a ClubRoomToken and does nothing with it.
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.http.response.model.ClubRoomToken

object ClubRoomTokenIgnorer : (ClubRoomToken) -> Unit {
    override fun invoke(clubRoomToken: ClubRoomToken) {

    }
}
