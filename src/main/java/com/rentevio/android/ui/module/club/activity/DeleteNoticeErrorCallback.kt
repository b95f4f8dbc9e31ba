/*
 * When a notice delete fails, only the loading indicator is hidden; the screen stays open.
 */
package com.rentevio.android.ui.module.club.activity

class DeleteNoticeErrorCallback(private val activity: CreateClubNoticeActivity) :
    Function1<Throwable, Unit> {

    override fun invoke(it: Throwable) {
        activity.dismissLoading()
    }

}
