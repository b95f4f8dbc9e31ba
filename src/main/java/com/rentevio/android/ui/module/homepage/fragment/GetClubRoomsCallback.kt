/*
 * Wraps loaded club notices, which may be null, in a successful ClubRoomListView.LoadDataResponse
 * and passes it on.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.http.response.model.ClubNotices
import com.rentevio.android.ui.module.club.view.ClubRoomListView

/**
 * Calls [callback] after room notices loaded
 */
internal class GetClubRoomsCallback(private val callback: (ClubRoomListView.LoadDataResponse) -> Unit) : (ClubNotices?) -> Unit {
    override fun invoke(p1: ClubNotices?) {
        val r = ClubRoomListView.LoadDataResponse()
        r.clubNotices = p1
        // The response is marked successful even when the notices are null.
        r.isSuccess = true
        callback(r)
    }

}
