/*
 * Fetches the qualification record from the gateway data source and reports the outcome through
 * optional success, error and finish lambdas, each defaulting to a no-op. An anonymous RxObserver
 * passes each outcome on to its lambda. The DoObserver that wraps the call is registered with the
 * presenter's composite disposable.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.Qualification
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class QualificationPresenter : RxPresenter<ILoadView>() {
    fun qualification(success: (Qualification?) -> Unit = {}, error: (Throwable) -> Unit = {}, finish: () -> Unit = {}) {
        val disposable = object : RxObserver<Qualification>() {
            override fun success(data: Qualification?) {
                success.invoke(data)
            }

            override fun error(e: Throwable) {
                error.invoke(e)
            }

            override fun finish() {
                finish.invoke()
            }
        }
        addCompositeDisposable(DoObserver(HttpStandard.instance.dataSource.qualification(), disposable))
    }
}
