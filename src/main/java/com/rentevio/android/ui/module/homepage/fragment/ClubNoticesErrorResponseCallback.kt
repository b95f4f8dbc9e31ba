/*
 * Builds a failed club notice list response from a request error, picking the empty-view variant
 * by error kind and wiring its click to reload the page.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.module.club.view.ClubNoticeListView
import com.rentevio.android.ui.module.common.EmptyView

internal class ClubNoticesErrorResponseCallback(
    private val callback: (result: ClubNoticeListView.LoadDataResponse) -> Unit,
    private val params: ClubNoticeListView.Params,
    private val fragment: HomePageFragment
) : (Throwable) -> Unit {

    override fun invoke(e: Throwable) {
        val response = ClubNoticeListView.LoadDataResponse()
        response.sourceParams = params
        response.isSuccess = false
        val emptyParams: EmptyView.Params =
            when {
                // No-network is checked before the general network-error test, so it wins when
                // both match; any other error counts as a server error.
                e.isNoNetworkError() -> {
                    EmptyView.Params.genNoNetwork()
                }
                e.isNetworkError() -> {
                    EmptyView.Params.genSocketError()
                }
                else -> {
                    EmptyView.Params.genServerError()
                }
            }
        // Tapping the empty view calls onPageChange(true) on the fragment.
        emptyParams.clickListener = ClubNoticesRetryAction(fragment)
        response.emptyParams = emptyParams
        callback(response)
    }

}
