/*
 * Receives the request-to-talk list and picks which handler the request-talk button uses: cancel
 * if the current user is listed, request otherwise.
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.http.response.model.ClubRoomUserProfile

//检查当前用户是否在请求队列中，据此切换请求发言按钮的处理
class ClubRoomRefreshBtnsCheck(private val activity: ClubRoomActivity) : (ArrayList<ClubRoomUserProfile>?) -> Unit {
    override fun invoke(reqTalks: ArrayList<ClubRoomUserProfile>?) {
        // Comparing with true makes a null list count as not queued.
        if (reqTalks?.any { it.isMyself } == true) {
            // 在queue中
            activity.handleBtnRequestTalkClick2CancelRequest()
        } else {
            // 不在queue中
            activity.handleBtnRequestTalkClick2Request()
        }
    }
}
