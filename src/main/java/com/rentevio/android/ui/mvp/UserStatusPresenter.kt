/*
 * Sends a user-status request through the shared HttpStandard data source and hands its outcome to
 * caller lambdas via an RxObserver wrapped in DoObserver, registering the subscription with
 * addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class UserStatusPresenter : RxPresenter<ILoadView>() {

    fun userstatus(
        mobile: String = "", country_code: String = "",
        type: String = "",
        open_id: String = "",
        access_token: String = "",
        success: (data: Any?) -> Unit = {},
        error: (e: Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(
            DoObserver(
                HttpStandard.getInstance().dataSource.userstatus(
                    mobile,country_code,type,open_id,access_token
                ),
                object : RxObserver<Any>() {
                    override fun success(data: Any?) {
                        success(data)
                    }

                    override fun error(e: Throwable) {
                        error(e)
                    }

                    override fun finish() = finish()
                })
        )
    }
}
