/*
 * Turns a failure while loading the friend list into a failed ShareToFriendListView response and
 * hands it to the callback. The response carries empty-view params whose click listener is a
 * GetUserProfilesRetryAction, so tapping the error view asks the activity to load the page again.
 */
package com.rentevio.android.utils.share

import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.module.common.EmptyView

internal class GetUserProfilesErrorCallback(
    private val callback: (ShareToFriendListView.LoadDataResponse) -> Unit,
    private val activity: ShareToFriendActivity
) : Function1<Throwable, Unit> {

    override fun invoke(error: Throwable) {
        val response = ShareToFriendListView.LoadDataResponse()
        response.isSuccess = false
        // The no-network check runs first, so an error that matches both checks shows the
        // no-network view.
        val params = when {
            error.isNoNetworkError() -> EmptyView.Params.genNoNetwork()
            error.isNetworkError() -> EmptyView.Params.genSocketError()
            else -> EmptyView.Params.genServerError()
        }
        params.clickListener = GetUserProfilesRetryAction(activity)
        response.emptyParams = params
        callback(response)
    }

}
