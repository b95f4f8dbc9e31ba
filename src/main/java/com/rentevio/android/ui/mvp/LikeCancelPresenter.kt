/*
 * Sends a request to cancel a like on the item named by type_id and type, and relays the outcome
 * to caller-supplied lambdas. The data-source call goes into a DoObserver, and its RxObserver
 * forwards each of success, error and finish to the matching lambda. The whole observer is then
 * handed to addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class LikeCancelPresenter : RxPresenter<ILoadView>() {

    /**
     * Every callback defaults to a no-op, so callers pass only the ones they need.
     */
    fun likeCancel(type_id: String, type: String,
                   success: (data: Any?) -> Unit = {},
                   error: (throwable: Throwable) -> Unit = {},
                   finish: () -> Unit = {}) {
        addCompositeDisposable(DoObserver(HttpStandard.getInstance().dataSource
                .likeCancel(type_id, type),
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
