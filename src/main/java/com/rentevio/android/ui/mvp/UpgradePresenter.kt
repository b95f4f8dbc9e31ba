/*
 * Requests upgrade information from the shared HTTP data source and delivers the Upgrade result,
 * which may be null, to a caller-supplied lambda. Error and finish are forwarded the same way, and
 * the call is registered through addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.Upgrade
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class UpgradePresenter : RxPresenter<ILoadView>() {

    /**
     * This takes no request parameters, and every callback is a no-op by default, so a bare
     * upgrade() call sends the request and discards the result.
     */
    fun upgrade(
        success: ((data: Upgrade?) -> Unit) = {},
        error: ((e: Throwable) -> Unit) = {},
        finish: (() -> Unit) = {}
    ) {
        addCompositeDisposable(
            DoObserver(HttpStandard.instance.dataSource.upgrade(),
                object : RxObserver<Upgrade>() {

                    override fun success(data: Upgrade?) {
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
