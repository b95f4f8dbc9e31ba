/*
 * On success, shows a toast on the activity and then runs the supplied follow-up callback; the
 * result value passed in is ignored.
 */
package com.rentevio.android.ui.module.club.activity

internal class CancelRequestTalkSuccess(private val activity: ClubRoomActivity, private val success: () -> Unit) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        activity.toast("取消成功")
        success.invoke()
    }
}
