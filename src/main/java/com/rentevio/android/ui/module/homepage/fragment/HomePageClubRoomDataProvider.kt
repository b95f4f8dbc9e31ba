/*
 * Backs a club room list view with the home page fragment: loadData delegates to getClubRooms, and
 * joinRoom checks room permission first. Only when that check succeeds does a ClubRoomJoinAction
 * join the tapped room.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.module.club.utils.ClubUtils
import com.rentevio.android.ui.module.club.view.ClubRoomListView

class HomePageClubRoomDataProvider(private val fragment: HomePageFragment) : ClubRoomListView.DataProvider() {

    override fun loadData(params: ClubRoomListView.Params, callback: (ClubRoomListView.LoadDataResponse) -> Unit) {
        fragment.getClubRooms(params, callback)
    }

    override fun joinRoom(clubRoom: ClubRoom, clubAreaType: String) {
        // A fragment without an activity drops the join silently, with no callback and no error.
        val activity = fragment.activity
                ?: return
        // The cast fails if the host activity is not a BaseActivity. The join itself happens only
        // through the success action handed to the permission check.
        ClubUtils.checkClubRoomPermission(activity = activity as BaseActivity, success = ClubRoomJoinAction(clubRoom = clubRoom, clubAreaType = clubAreaType, activity = activity))
    }
}
