/*
 * Success handler for a club room background change; the type is fixed when the handler is built
 * and is sent with each tracking call.
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

internal class ClubRoomUpdateBackgroundSuccess(
        private val activity: ClubRoomActivity,
        private val type: Int
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        // Tracking only; the result value is ignored and the current club room is read at call
        // time.
        GrowingIOTrackHelper.club_background(activity.clubRoom, type)
    }
}
