/*
 * Adapts a Throwable handler to the talks callback: whatever failed, the callback gets null, and
 * the throwable itself is not passed on.
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.http.response.model.ClubRoomUserProfile
import java.util.ArrayList

internal class ClubRoomRequestTalksError(
        private val callback: ((ArrayList<ClubRoomUserProfile>?) -> Unit)
) : Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) {
        // Any failure is reported as null, so callers must treat null as an error.
        callback.invoke(null)
    }
}
