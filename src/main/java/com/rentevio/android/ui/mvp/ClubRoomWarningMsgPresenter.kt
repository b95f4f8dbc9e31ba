/*
 * Sends a club room warning message request through the shared data source and hands the outcome
 * to the caller's lambdas, each defaulting to a no-op. DoObserver pairs the request with an
 * RxObserver, and the result is registered through addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.ClubRoomWarningMsgParams
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class ClubRoomWarningMsgPresenter: RxPresenter<ILoadView>() {

    fun clubRoomWarningMsg(
        params: ClubRoomWarningMsgParams,
        success: (model: Any?) -> Unit = {},
        error: (rx: Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(
            DoObserver(HttpStandard.instance.dataSource.clubRoomWarningMsg(params), object : RxObserver<Any?>() {

                override fun success(data: Any?) {
                    // The response is passed through untyped, as Any?.
                    success.invoke(data)
                }

                override fun error(e: Throwable) {
                    error.invoke(e)
                }

                override fun finish() {
                    finish.invoke()
                }

            })
        )
    }

}
