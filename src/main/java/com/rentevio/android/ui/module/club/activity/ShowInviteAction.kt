/*
 * When the params request it, this fires the invite button's click handler; if that view is not
 * found, nothing happens.
 */
package com.rentevio.android.ui.module.club.activity

import android.widget.FrameLayout
import com.rentevio.android.R

/**
 * 判断是否需要打开邀请页面。
 */
internal class ShowInviteAction(private val activity: ClubRoomActivity) : (() -> Unit) {

    override fun invoke() {
        if (activity.params.isShowInvite){
            val invite = activity.findViewById<FrameLayout>(R.id.btn_invite)
            invite?.performClick()
        }
    }

}
