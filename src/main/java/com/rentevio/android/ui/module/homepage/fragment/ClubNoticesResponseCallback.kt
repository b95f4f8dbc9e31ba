/*
 * Wraps a successful club notices fetch into a list response, after first tagging each notice's
 * from4GIO with the source and the follow state.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.http.response.model.ClubNotices
import com.rentevio.android.ui.module.club.view.ClubNoticeListView
import com.rentevio.android.ui.module.common.EmptyView

internal class ClubNoticesResponseCallback(
    private val callback: (result: ClubNoticeListView.LoadDataResponse) -> Unit,
    private val params: ClubNoticeListView.Params,
    private val emptyParams: EmptyView.Params
) : (ClubNotices?) -> Unit {
    override fun invoke(notices: ClubNotices?) {
        notices?.data?.forEach {
            // When isFollow is true, the suffix "-与我相关" is appended, e.g. a from4GIO of "home"
            // becomes "home-与我相关".
            it.from4GIO = "${params.from4GIO}${
                when {
                    params.isFollow -> "-与我相关"
                    params.isFollow -> "-推荐通告"
                    else -> ""
                }
            }"
        }

        val response = ClubNoticeListView.LoadDataResponse()
        response.sourceParams = params
        // A null page or a missing next cursor gives an empty lastId, and isSuccess is set true
        // even when notices is null.
        response.lastId = notices?.next ?: ""
        response.data = notices?.data
        response.isSuccess = true
        response.emptyParams = emptyParams

        callback(response)
    }

}
