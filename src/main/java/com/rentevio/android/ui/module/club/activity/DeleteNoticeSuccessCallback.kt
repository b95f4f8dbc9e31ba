/*
 * After a successful delete, hides loading, shows a "deleted successfully" toast and closes the
 * screen; the result is unused.
 */
package com.rentevio.android.ui.module.club.activity

class DeleteNoticeSuccessCallback(private val activity: CreateClubNoticeActivity) :
    Function1<Any?, Unit> {

    override fun invoke(result: Any?) {
        activity.dismissLoading()
        activity.toast("删除成功")
        activity.finish()
    }

}
