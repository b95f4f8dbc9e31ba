/*
 * A shared room callback that receives a ClubRoom and does nothing with it.
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.http.response.model.ClubRoom

internal object ClubRoomReceiver : (ClubRoom) -> Unit {

    override fun invoke(p1: ClubRoom) {

    }
}
