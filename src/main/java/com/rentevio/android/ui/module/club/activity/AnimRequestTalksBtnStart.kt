/*
 * Starts the request-talks button's float animation and stores the returned value on the activity.
 */
package com.rentevio.android.ui.module.club.activity

internal class AnimRequestTalksBtnStart(private val activity: ClubRoomActivity) : () -> Unit {

    override fun invoke() {
        activity.animFloatViewRequestTalksBtn = activity.animRequestTalksBtnFloat()
    }
}
