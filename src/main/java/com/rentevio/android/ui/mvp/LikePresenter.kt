/*
 * Sends a like request built from LikeParams and passes the result to caller-supplied lambdas
 * through a DoObserver and an RxObserver, registered with addCompositeDisposable. Feed likes first
 * pass a PresenterChecker gate, which can stop the request before it is sent.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.LikeParams
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class LikePresenter : RxPresenter<ILoadView>() {

    fun like(params: LikeParams,
             success: (data: Any?) -> Unit = {},
             error: (throwable: Throwable) -> Unit = {},
             finish: () -> Unit = {}) {
        // The gate applies only when params.type equals "feed", and other types always go to the
        // network. If likeFeed() returns false, the error lambda gets an Exception and the method
        // returns. No observer is built, so finish is never called in that case.
        if ("feed" == params.type && !PresenterChecker.getInstance().likeFeed()) {
            error.invoke(Exception("请勿抽象操作"))
            return
        }
        addCompositeDisposable(DoObserver(HttpStandard.getInstance().dataSource
                .like(params),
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
                }))
    }

}
