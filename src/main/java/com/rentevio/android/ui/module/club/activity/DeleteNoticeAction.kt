/*
 * Deletes the activity's current notice by showing a loading indicator and passing its id and the
 * notice to the presenter, with callbacks that end the loading state.
 */
package com.rentevio.android.ui.module.club.activity

class DeleteNoticeAction(private val activity: CreateClubNoticeActivity) :
    Function0<Unit> {
    override fun invoke() {
        activity.showLoading()
        activity.clubNoticePresenter.deleteClubNotice(
            activity.clubNotice.id,
            activity.clubNotice,
            DeleteNoticeSuccessCallback(activity),
            DeleteNoticeErrorCallback(activity)
        )
    }
}
