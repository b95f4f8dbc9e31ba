/*
 * After a successful save, hides loading, shows a "modified successfully" toast and closes the
 * screen.
 */
package com.rentevio.android.ui.module.club.activity

class SubmitSuccessAction(private val activity: CreateClubNoticeActivity) :
    Function0<Unit> {
    override fun invoke() {
        activity.dismissLoading()
        activity.toast("修改成功")
        activity.finish()
    }
}
