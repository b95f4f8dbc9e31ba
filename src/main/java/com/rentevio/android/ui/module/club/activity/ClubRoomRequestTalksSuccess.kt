/*
 * Turns a callback that needs a non-null profile list into a handler that accepts null, so it can
 * take a nullable success result directly.
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.http.response.model.ClubRoomUserProfile
import java.util.ArrayList

internal class ClubRoomRequestTalksSuccess(
        private val callback: ((ArrayList<ClubRoomUserProfile>) -> Unit)
) : Function1<ArrayList<ClubRoomUserProfile>?, Unit> {
    override fun invoke(it: ArrayList<ClubRoomUserProfile>?) {
        // A missing list is passed on as an empty one, so callers always get a non-null list on
        // success.
        callback.invoke(it ?: ArrayList())
    }
}
