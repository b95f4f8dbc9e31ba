/*
 * Wraps the loaded ClubRooms, which may be null, in a successful ClubRoomListView.LoadDataResponse
 * and passes it to the callback.
 */
package com.rentevio.android.ui.module.island.activity

import com.rentevio.android.R
import com.rentevio.android.http.response.model.ClubRooms
import com.rentevio.android.ui.module.club.view.ClubRoomListView
import com.rentevio.android.ui.module.common.EmptyView

class ClubRoomsSuccessCallback(
    private val callback: (ClubRoomListView.LoadDataResponse) -> Unit,
    private val island: IslandActivity
) : (ClubRooms?) -> Unit {
    override fun invoke(rooms: ClubRooms?) {
        callback.invoke(ClubRoomListView.LoadDataResponse().apply {
            this.clubRooms = rooms
            this.success = true
            // Empty params are attached on every success, not only when rooms is null or empty.
            // Clicking them calls onPageChange(true) through ClubRoomsOnEmptyClick.
            this.emptyParams = EmptyView.Params.genEmpty().apply {
                errorImageResId = R.drawable.image_club_room_list_empty
                errorText = "发起语聊，结交同好"
                clickListener = ClubRoomsOnEmptyClick(island)
            }
        })
    }

}
