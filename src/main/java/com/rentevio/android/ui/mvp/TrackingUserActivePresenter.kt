/*
 * Sends a user-activity tracking request through the shared HttpStandard data source and passes
 * the outcome to lambdas supplied by the caller. The subscription goes to addCompositeDisposable,
 * and the RxObserver adapter forwards success, error and finish to the matching callbacks.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.TrackingUserActiveParams
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

/**
 **** Description: 埋点
 ****/
class TrackingUserActivePresenter : RxPresenter<ILoadView>() {

    /**
     * Each callback defaults to an empty lambda, so callers pass only the ones they need.
     */
    fun trackingUserActive(trackingUserActiveParams: TrackingUserActiveParams,
                           success: (data: Any) -> Unit = {},
                           error: (throwable: Throwable) -> Unit = {},
                           finish: () -> Unit = {}) {

        addCompositeDisposable(
            HttpStandard.getInstance()
                .dataSource
                .trackingUserActive(trackingUserActiveParams)
                .DoObserver(
                    object : RxObserver<Any>() {

                        override fun success(data: Any?) {
                            // A null payload returns early, so the caller's success lambda only
                            // ever receives non-null data.
                            data ?: return
                            success.invoke(data)
                        }

                        override fun error(e: Throwable) {
                            error.invoke(e)
                        }

                        override fun finish() {
                            finish.invoke()
                        }
                    }
                )
        )
    }

}
