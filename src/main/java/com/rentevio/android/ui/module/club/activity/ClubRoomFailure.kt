/*
 * Handles a failed room load by showing an empty-state view chosen by error type, whose click
 * retries the load with the same success and finish callbacks. An API error with result code 14008
 * also leaves the channel and triggers back navigation.
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.http.exception.ApiException
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.module.common.EmptyView

internal class ClubRoomFailure(private val activity: ClubRoomActivity, private val success: (ClubRoom) -> Unit, private val finish: () -> Unit) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        activity.view_content?.let {
            // No-network is tested first, so an error that matches both checks gets the no-network
            // view, and any other error gets the server-error view.
            val params = if (error.isNoNetworkError()) {
                EmptyView.Params.genNoNetwork()
            } else if (error.isNetworkError()) {
                EmptyView.Params.genSocketError()
            } else {
                EmptyView.Params.genServerError()
            }
            params.clickListener = ClubRoomRetry(activity, success, finish)
            it.showEmptyView(params)
        }
        if (error is ApiException) {
            when (error.resultCode) {
                14008 -> {
                    activity.roomManager.leaveChannel("")
                    activity.onBackPressed()
                }
                else -> null
            }
        }
    }
}
