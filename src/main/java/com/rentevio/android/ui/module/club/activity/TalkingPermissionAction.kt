/*
 * Handles the microphone permission result. It shows any permission error, then runs a chain of
 * requests in which each one starts from the previous one's completion callback.
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.http.AppToken
import com.rentevio.android.http.request.gateway.ClubRoomChangeRoleParams
import com.rentevio.android.http.request.gateway.ClubRoomTalkingParams
import com.rentevio.android.utils.PermissionUtils

/**
 * 获取语音权限的回调
 * @see PermissionUtils.clubRoomPermissionError
 */
internal class TalkingPermissionAction(private val activity: ClubRoomActivity) : ((Boolean) -> Unit) {

    override fun invoke(isAllGranted: Boolean) {

        // 权限错误提示
        PermissionUtils.clubRoomPermissionError(activity).invoke(isAllGranted)

        // This chain runs whether or not permission was granted. Its fixed order is: the talking
        // flag for the current user, then the role set to listener, then a token refresh, then a
        // room reload. Only after that are the floating view shown and the channel rejoined, using
        // the refreshed token.
        activity.clubRoomTalking(ClubRoomTalkingParams().also {
            it.id = activity.clubRoom.id
            it.uid = AppToken.instance.uid
            it.talking = 1
        }) {
            activity.changeRole(ClubRoomChangeRoleParams().also {
                it.id = activity.clubRoom.id
                it.uid = AppToken.instance.uid
                it.role = "listener"
            }) {
                activity.refreshToken {
                    activity.clubRoom({
                        activity.showFloatingView4ClubRoom()
                        activity.roomManager.joinChannel(activity.clubRoom, activity.clubRoomToken)
                    })
                }
            }
        }
    }
}
