/*
 * Logs a user in with LoginParams and passes the returned User to caller-supplied lambdas. The
 * call is wrapped in a DoObserver and registered through addCompositeDisposable. Unlike the other
 * presenters here, its success path also writes the user to the local database first.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.data.db.DbUtils
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.LoginParams
import com.rentevio.android.http.response.model.User
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class LoginPresenter : RxPresenter<ILoadView>() {

    fun login(params: LoginParams,
              success: (data: User?) -> Unit = {},
              error: (throwable: Throwable) -> Unit = {},
              finish: () -> Unit = {}) {
        addCompositeDisposable(DoObserver(HttpStandard.getInstance().dataSource
                .login(params),
                object : RxObserver<User>() {
                    override fun success(data: User?) {
                        // saveUser runs before the success lambda, so code in the callback starts
                        // only after the save call returns. data is passed to saveUser as
                        // received, even when it is null.
                        DbUtils.getInstance().saveUser(data)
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
