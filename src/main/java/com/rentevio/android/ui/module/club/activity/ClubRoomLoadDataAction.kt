/*
 * Answers a load-data request at once with a new LoadDataResponse whose isSuccess is set and
 * nothing else.
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.ui.module.club.view.ClubRoomContentView

class ClubRoomLoadDataAction(private val callback: (ClubRoomContentView.LoadDataResponse) -> Unit) : () -> Unit {
    override fun invoke() {
        callback(ClubRoomContentView.LoadDataResponse().apply { isSuccess = true })
    }
}
