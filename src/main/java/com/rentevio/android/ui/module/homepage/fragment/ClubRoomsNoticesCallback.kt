/*
 * Next step of the chained club room page load: after club rooms arrive, it requests club notices
 * with the same params and hands every result gathered so far to the final assembling callback.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.http.response.model.ClubRecommendNotices
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.http.response.model.ClubRooms
import com.rentevio.android.ui.module.club.view.ClubRoomListView

internal class ClubRoomsNoticesCallback(
    private val fragment: HomePageFragment,
    private val params: ClubRoomListView.Params,
    private val callback: (result: ClubRoomListView.LoadDataResponse) -> Unit,
    private val clubRecommendNotices: ClubRecommendNotices?,
    private val clubRecommendRooms: ArrayList<ClubRoom>?
) : (ClubRooms?) -> Unit {
    override fun invoke(rooms: ClubRooms?) {
        // A null rooms value is carried along as it is, and the chain goes on whatever the earlier
        // steps returned.
        fragment.clubNotices(
            params,
            ClubRoomsWithNoticesCallback(
                callback,
                clubRecommendNotices,
                clubRecommendRooms,
                rooms,
                fragment
            )
        )
    }
}
