/*
 * Retry for the friend list that calls activity.onPageChange(true).
 */
package com.rentevio.android.utils.share

internal class GetUserProfilesRetryAction(private val activity: ShareToFriendActivity) :
    Function0<Unit> {

    override fun invoke() {
        activity.onPageChange(true)
    }
}
