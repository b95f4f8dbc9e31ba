/*
 * Stamps each notice in a fetched page with the params' from value, then forwards the page; the
 * items are not otherwise changed.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.http.response.model.ClubNotices
import com.rentevio.android.ui.module.club.view.ClubRoomListView

internal class ClubNoticesSourceCallback(
    private val callback: (ClubNotices?) -> Unit,
    private val params: ClubRoomListView.Params
) : (ClubNotices?) -> Unit {
    override fun invoke(notices: ClubNotices?) {
        notices?.data?.forEach {
            it.from4GIO = "${params.from}"
        }
        // A null page or a null list is forwarded unchanged.
        callback(notices)
    }
}
