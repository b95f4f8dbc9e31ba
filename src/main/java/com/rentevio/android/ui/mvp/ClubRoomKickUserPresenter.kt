/*
 * Sends a kick-user request through the shared HTTP data source and forwards the outcome to caller
 * lambdas, each defaulting to a no-op.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.ClubRoomKickUserParams
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class ClubRoomKickUserPresenter : RxPresenter<ILoadView>() {
    fun clubRoomKickUser(
            params: ClubRoomKickUserParams,
            success: (Any?) -> Unit = {},
            error: (Throwable) -> Unit = {},
            finish: () -> Unit = {}
    ) {
        addCompositeDisposable(
            DoObserver(
                HttpStandard.instance.dataSource.clubRoomKickUser(params),
                object : RxObserver<Any>() {
                    override fun success(data: Any?) {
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
