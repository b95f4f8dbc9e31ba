package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.http.exception.ApiException
import com.rentevio.android.http.response.model.ClubRoomToken
import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.module.common.EmptyView

/**
 * Picks the empty-view variant from the failure type, with a click that retries the join using the
 * same success callback.
 */
class ClubRoomJoinRoomError(private val activity: ClubRoomActivity, private val success: (ClubRoomToken) -> Unit) : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        activity.view_content?.let { view ->
            val params = when {
                // The no-network check must run before the general network check, or it would
                // never be reached.
                t.isNoNetworkError() -> EmptyView.Params.genNoNetwork()
                t.isNetworkError() -> EmptyView.Params.genSocketError()
                else -> EmptyView.Params.genServerError()
            }.apply { clickListener = { activity.joinRoom(success) } }

            view.showEmptyView(params)
        }

        // Runs only when no content view exists, or the room is gone (14008, as in
        // ClubRoomFailure), so the activity leaves the room after a failed join that cannot show
        // a retry or that a retry cannot mend.
        if (activity.view_content == null || (t as? ApiException)?.resultCode == 14008) activity.onBackPressed()
    }
}
