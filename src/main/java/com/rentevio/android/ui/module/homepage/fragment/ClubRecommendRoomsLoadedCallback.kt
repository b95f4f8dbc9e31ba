/*
 * Step in a chained club room page load: once recommended rooms arrive, it asks the fragment for
 * club rooms and carries the earlier recommended notices and this list forward.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.http.response.model.ClubRecommendNotices
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.ui.module.club.view.ClubRoomListView

internal class ClubRecommendRoomsLoadedCallback(
    private val fragment: HomePageFragment,
    private val params: ClubRoomListView.Params,
    private val callback: (result: ClubRoomListView.LoadDataResponse) -> Unit,
    private val clubRecommendNotices: ClubRecommendNotices?
) : (ArrayList<ClubRoom>?) -> Unit {

    override fun invoke(list: ArrayList<ClubRoom>?) {
        // Nothing is built here; the final response is put together only after the rooms and
        // notices requests finish.
        fragment.clubRooms(
            ClubRoomsNoticesCallback(
                fragment,
                params,
                callback,
                clubRecommendNotices,
                list
            )
        )
    }
}
