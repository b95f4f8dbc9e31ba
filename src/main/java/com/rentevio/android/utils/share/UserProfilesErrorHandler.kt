/*
 * Converts a failed user-profile request into a failed load response. It picks the empty-state
 * style from the kind of error, and its click calls the activity's onPageChange(true).
 */
package com.rentevio.android.utils.share

import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.module.common.EmptyView

class UserProfilesErrorHandler(
    private val callback: (response: ShareToFriendListView.LoadDataResponse) -> Unit,
    private val activity: ShareToFriendActivity
) : Function1<Throwable, kotlin.Unit> {
    override fun invoke(err: Throwable) {
        callback.invoke(ShareToFriendListView.LoadDataResponse().apply {
            isSuccess = false
            // Checks run in order: no network first, then other network errors. Everything else is
            // treated as a server error.
            emptyParams = when {
                err.isNoNetworkError() -> {
                    EmptyView.Params.genNoNetwork()
                }
                err.isNetworkError() -> {
                    EmptyView.Params.genSocketError()
                }
                else -> {
                    EmptyView.Params.genServerError()
                }
            }.apply {
                // The same click handler is attached whichever style was chosen.
                clickListener = {
                    activity.onPageChange(true)
                }
            }
        })
    }

}
