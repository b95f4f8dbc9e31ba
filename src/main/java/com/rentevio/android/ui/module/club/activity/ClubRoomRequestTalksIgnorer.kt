/*
 * Stateless singleton, so one instance can be handed to every caller that needs a success handler
 * for a profile list.
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.http.response.model.ClubRoomUserProfile
import java.util.ArrayList

/**
 * Success handler that ignores the loaded list; the talks result is dropped.
 */
internal object ClubRoomRequestTalksIgnorer : Function1<ArrayList<ClubRoomUserProfile>, Unit> {
    override fun invoke(it: ArrayList<ClubRoomUserProfile>) {
    }
}
