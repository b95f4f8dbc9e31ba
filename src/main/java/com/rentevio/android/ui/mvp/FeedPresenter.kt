/*
 * Loads a single Feed by id through the data source's feed call. The call is wrapped in DoObserver
 * with an RxObserver<Feed>, and the disposable is registered with addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class FeedPresenter : RxPresenter<ILoadView>() {
    /**
     * The success data may be null, and success, error and finish all default to empty lambdas.
     */
    fun feed(
        id: String,
        success: (data: Feed?) -> Unit = {},
        error: (e: Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(DoObserver(
            HttpStandard.instance.getDataSource().feed(id),
            object : RxObserver<Feed>() {
                override fun success(data: Feed?) {
                    success(data)
                }

                override fun error(e: Throwable) {
                    error(e)
                }

                override fun finish() {
                    finish()
                }
            }))
    }
}
