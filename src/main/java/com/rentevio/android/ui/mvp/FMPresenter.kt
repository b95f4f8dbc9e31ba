/*
 * Starts the fm request on the shared data source and reports its Feed result through optional
 * callbacks. The request and its RxObserver go through DoObserver into addCompositeDisposable,
 * tying it to this presenter's disposable set.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class FMPresenter : RxPresenter<ILoadView>() {
    /**
     * Takes no arguments; any lambda the caller omits is a no-op.
     */
    fun fm(success: (Feed?) -> Unit = {},
           error: (Throwable) -> Unit = {},
           finish: () -> Unit = {}) {
        addCompositeDisposable(DoObserver(
            HttpStandard.instance.dataSource.fm(),
            object : RxPresenter<ILoadView>.RxObserver<Feed>() {
                override fun success(data: Feed?) {
                    success(data)
                }

                override fun error(e: Throwable) {
                    error(e)
                }

                override fun finish() {
                    finish()
                }
            }
        ))
    }
}
