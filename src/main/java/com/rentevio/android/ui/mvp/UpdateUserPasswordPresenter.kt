/*
 * Sends a password change request through the shared HTTP data source and passes each outcome to
 * caller-supplied lambdas. An anonymous RxObserver forwards success, error and finish to those
 * lambdas. The request and observer are wrapped in a DoObserver and registered with
 * addCompositeDisposable on the RxPresenter base.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.AppToken
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.UpdateUserPasswordParams
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

class UpdateUserPasswordPresenter : RxPresenter<ILoadView>() {
    fun updateUserPassword(
        params: UpdateUserPasswordParams,
        success: ((data: Any?) -> Unit) = {},
        error: ((e: Throwable) -> Unit) = {},
        finish: (() -> Unit) = {},
    ) {
        addCompositeDisposable(
            DoObserver(HttpStandard.instance.dataSource.updateUserPassword(params),
                object : RxObserver<Any>() {
                    override fun success(data: Any?) {
                        // The analytics event with the current user profile is recorded before the
                        // caller's success lambda runs, so it is already sent if that lambda
                        // throws.
                        GrowingIOTrackHelper.user_change_password(AppToken.instance.userProfile)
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
