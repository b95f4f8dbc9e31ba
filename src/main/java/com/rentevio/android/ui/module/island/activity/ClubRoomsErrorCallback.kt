/*
 * Turns a failed club room load into a failed ClubRoomListView.LoadDataResponse, picks the empty
 * view by the kind of error, and hands the response to the wrapped callback. Tapping that empty
 * view calls IslandActivity.onPageChange(true) through ClubRoomsErrorClick.
 */
package com.rentevio.android.ui.module.island.activity

import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.module.club.view.ClubRoomListView
import com.rentevio.android.ui.module.common.EmptyView

class ClubRoomsErrorCallback(
    private val callback: (ClubRoomListView.LoadDataResponse) -> Unit,
    private val island: IslandActivity
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        callback.invoke(ClubRoomListView.LoadDataResponse().apply {
            this.success = false
            // The no-network check runs before the general network check, so an error that matches
            // both gets the no-network view.
            this.emptyParams = when {
                error.isNoNetworkError() -> EmptyView.Params.genNoNetwork()
                error.isNetworkError() -> EmptyView.Params.genSocketError()
                else -> EmptyView.Params.genServerError()
            }.apply { clickListener = ClubRoomsErrorClick(island) }
        })
    }

}
