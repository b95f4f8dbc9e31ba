/*
 * Fetches the FeedExt record for one feed id from the shared data source. The request and an
 * RxObserver<FeedExt> go to DoObserver, and the result is registered with addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.FeedExt
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class FeedExtPresenter : RxPresenter<ILoadView>() {
    /**
     * All three callbacks default to no-op lambdas, so a caller passes only the ones it needs. The
     * success data is typed nullable.
     */
    fun feedExt(
        id: String,
        success: (data: FeedExt?) -> Unit = {},
        error: (e: Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(DoObserver(
            HttpStandard.instance.getDataSource().feedExt(id),
            object : RxObserver<FeedExt>() {
                override fun success(data: FeedExt?) {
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
