/*
 * Submits a report after an optional gate that depends on the kind of target being reported. Only
 * when the gate allows it is the request wrapped in a DoObserver and registered through
 * addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.ReportParams
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class ReportPresenter : RxPresenter<ILoadView>() {
    fun report(params: ReportParams,
               success: (Any?) -> Unit = {},
               error: (Throwable) -> Unit = {},
               finish: () -> Unit = {}) {
        // Type "2" must pass reportPassport and "3" must pass reportFeed. Type "1", and any other
        // value, goes straight to the request.
        when (params.target_type) {
            "2" -> {
                // An early return sends no request and invokes none of the callbacks, finish
                // included.
                if (!PresenterChecker.instance.reportPassport()) return
            }
            "1" -> {

            }
            "3" -> {
                if (!PresenterChecker.instance.reportFeed()) return
            }
        }
        // The response body is untyped (Any), so callers should not rely on its shape.
        addCompositeDisposable(DoObserver(HttpStandard.instance.dataSource.report(params), object : RxObserver<Any>() {
            override fun success(data: Any?) {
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
