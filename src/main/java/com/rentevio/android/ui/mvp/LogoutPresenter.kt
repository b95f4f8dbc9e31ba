/*
 * Wraps the shared HTTP data source's logout call in DoObserver, with an observer that forwards
 * success, error and finish events to caller-supplied lambdas, and adds the result to the
 * presenter's composite disposables.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class LogoutPresenter : RxPresenter<ILoadView>() {
    /**
     * Each callback defaults to a no-op, so callers pass only the events they need.
     */
    fun logout(
        success: (Any?) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(
            DoObserver(
                HttpStandard.instance.dataSource.logout(),
                object : RxObserver<Any?>() {
                    override fun success(data: Any?) = success.invoke(data)

                    override fun error(e: Throwable) = error.invoke(e)

                    override fun finish() = finish.invoke()
                }
            )
        )
    }
}
