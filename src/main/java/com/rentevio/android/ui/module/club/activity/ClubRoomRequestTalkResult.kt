/*
 * Handles a request-to-talk reply: waiting shows a toast, reject does nothing, approved renews the
 * token. Success then runs for any non-null reply; a null reply returns before it.
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.http.response.model.ClubRoomRequestTalk
import com.rentevio.android.http.response.model.ClubRoomToken

class ClubRoomRequestTalkResult(private val activity: ClubRoomActivity, private val success: () -> Unit) : (ClubRoomRequestTalk?) -> Unit {
    override fun invoke(it: ClubRoomRequestTalk?) {
        if (null == it) {
            return
        }

        when {
            it.isStatusWaiting() -> activity.toast("等待处理")
            it.isStatusReject() -> {
            }
            it.isStatusThrough() -> activity.renewToken(it as ClubRoomToken)
        }

        success()
    }
}
