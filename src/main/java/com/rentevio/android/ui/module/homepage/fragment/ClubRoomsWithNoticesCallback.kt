/*
 * Final step of the chained club room page load: merges the recommended notices, recommended
 * rooms, club rooms and notices into one response and attaches a fixed empty-view setup.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.R
import com.rentevio.android.http.response.model.ClubNotices
import com.rentevio.android.http.response.model.ClubRecommendNotices
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.http.response.model.ClubRooms
import com.rentevio.android.ui.module.club.view.ClubRoomListView
import com.rentevio.android.ui.module.common.EmptyView

internal class ClubRoomsWithNoticesCallback(
    private val callback: (result: ClubRoomListView.LoadDataResponse) -> Unit,
    private val clubRecommendNotices: ClubRecommendNotices?,
    private val clubRecommendRooms: ArrayList<ClubRoom>?,
    private val clubRooms: ClubRooms?,
    private val fragment: HomePageFragment
) : (ClubNotices?) -> Unit {
    override fun invoke(notices: ClubNotices?) {
        val response = ClubRoomListView.LoadDataResponse()
        // Only the notices list is taken from the recommended notices wrapper, and a null wrapper
        // leaves this field null.
        response.clubRecommendNotices = clubRecommendNotices?.notices
        response.clubRecommendRooms = clubRecommendRooms
        response.clubRooms = clubRooms
        response.clubNotices = notices
        // isSuccess is true even when every gathered part is null.
        response.isSuccess = true
        val emptyParams = EmptyView.Params.genEmpty()
        emptyParams.errorImageResId = R.drawable.image_club_room_list_empty
        emptyParams.errorText = "暂时没有进行中的语聊房间"
        // The empty view shows the club room image and text, and tapping it reloads through
        // onPageChange(true).
        emptyParams.clickListener = ClubRoomsRetryAction(fragment)
        response.emptyParams = emptyParams
        callback(response)
    }
}
