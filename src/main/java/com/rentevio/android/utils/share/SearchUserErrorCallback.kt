/*
 * Turns a failed user search into a GeneralListView response with success false and dataEmpty
 * true, then passes it to the callback. The empty-view params are chosen the same way as in the
 * friend-list error callback, and their retry reloads the search list.
 */
package com.rentevio.android.utils.share

import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.common.GeneralListView

internal class SearchUserErrorCallback(
    private val callback: (GeneralListView.LoadDataResponse) -> Unit,
    private val activity: ShareToFriendActivity
) : Function1<Throwable, Unit> {

    override fun invoke(error: Throwable) {
        val response = GeneralListView.LoadDataResponse()
        response.success = false
        response.dataEmpty = true
        // No-network is checked before the general network error, so it takes priority when both
        // match.
        val params = when {
            error.isNoNetworkError() -> EmptyView.Params.genNoNetwork()
            error.isNetworkError() -> EmptyView.Params.genSocketError()
            else -> EmptyView.Params.genServerError()
        }
        params.clickListener = SearchUserRetryAction(activity)
        response.emptyParams = params
        callback(response)
    }

}
