/*
 * Asks the shared data source whether target_uid can be sent a direct message and hands the
 * CouldDirectMessage result to the caller's success lambda. The subscription is registered through
 * addCompositeDisposable, and the error and finish hooks pass straight through.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.CouldDirectMessage
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class UserCouldDirectMessagePresenter : RxPresenter<ILoadView>() {

    fun userCouldDirectMessage(target_uid: String,
                               success: (CouldDirectMessage) -> Unit = {},
                               error: (Throwable) -> Unit = {},
                               finish: () -> Unit = {}) {
        addCompositeDisposable(HttpStandard.getInstance().dataSource.userCouldDirectMessage(target_uid)
                DoObserver object : RxObserver<CouldDirectMessage>() {
            override fun success(data: CouldDirectMessage?) {
                // A null result is dropped without calling success or error.
                data ?: return
                success.invoke(data)
            }

            override fun error(e: Throwable) {
                error.invoke(e)
            }

            override fun finish() {
                finish.invoke()
            }
        })
    }

}
