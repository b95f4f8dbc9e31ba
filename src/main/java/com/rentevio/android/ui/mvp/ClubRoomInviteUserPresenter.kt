/*
 * Sends a club-room user invite through the shared HttpStandard data source and relays its
 * success, error and finish to caller lambdas via an RxObserver, passing the wrapped request to
 * addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.ClubRoomInviteUserParams
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

/**
 * 邀请用户
 */
class ClubRoomInviteUserPresenter : RxPresenter<ILoadView>() {
    /**
     * All three callbacks default to no-op lambdas; the Any? response is forwarded as is, possibly
     * null.
     */
    fun clubRoomInviteUser(
        params: ClubRoomInviteUserParams,
        success: (Any?) -> Unit = {},
        error: (e: Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(DoObserver(
            HttpStandard.getInstance().dataSource.clubRoomInviteUser(params),
            object : RxObserver<Any?>() {
                override fun success(data: Any?) {
                    success.invoke(data)
                }

                override fun error(e: Throwable) {
                    error.invoke(e)
                }

                override fun finish() {
                    finish.invoke()
                }
            }
        ))
    }
}
