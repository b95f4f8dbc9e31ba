/*
 * Submits a username change through the shared HTTP data source and hands each outcome to
 * caller-supplied lambdas. Each lambda defaults to a no-op, so callers pass only what they need.
 * The call is wrapped in a DoObserver and passed to addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.UpdateUserUsernameParams
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class UpdateUserUsernamePresenter : RxPresenter<ILoadView>() {

    fun updateUserUsername(
        params: UpdateUserUsernameParams,
        success: ((data: Any?) -> Unit) = {},
        error: ((e: Throwable) -> Unit) = {},
        finish:(() -> Unit) = {}
    ) {
        addCompositeDisposable(
            DoObserver(HttpStandard.instance.dataSource.updateUserUsername(params),
                object : RxObserver<Any>() {

                    // No analytics event is recorded here, unlike the password flow, and the
                    // untyped payload is passed through unchanged.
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
