/*
 * Wraps the two gateway calls for real-person authentication: one fetches a captcha ahead of time,
 * the other submits the authentication and yields a UserIdentAuth. Each method passes the data
 * source's observable to DoObserver with an RxObserver that forwards success, error and finish to
 * the caller's lambdas. It then registers the result with addCompositeDisposable. Any lambda left
 * out defaults to a no-op.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.UserIdentAuthCaptchaParams
import com.rentevio.android.http.request.gateway.UserIdentAuthParams
import com.rentevio.android.http.response.model.UserIdentAuth
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class UserInentAuthPresenter : RxPresenter<ILoadView>() {

    /**
     * 预获取实人认证码
     */
    fun userIdentAuthCaptcha(params: UserIdentAuthCaptchaParams,
                             success: (Any?) -> Unit = {},
                             error: (Throwable) -> Unit = {},
                             finish: () -> Unit = {}) {
        addCompositeDisposable(DoObserver(
            HttpStandard.getInstance().dataSource.userIdentAuthCaptcha(params), object : RxObserver<Any>() {

            override fun success(data: Any?) {
                // Inside this override, success names the outer lambda parameter rather than the
                // method itself, so the call forwards to the caller instead of recursing.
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

    /**
     * 实人认证
     */
    fun userIdentAuth(params: UserIdentAuthParams,
                      success: (UserIdentAuth?) -> Unit = {},
                      error: (Throwable) -> Unit = {},
                      finish: () -> Unit = {}) {
        addCompositeDisposable(DoObserver(
            HttpStandard.getInstance().dataSource.userIdentAuth(params), object : RxObserver<UserIdentAuth>() {

            // The data is nullable, so callers must handle a successful response that carries no
            // UserIdentAuth.
            override fun success(data: UserIdentAuth?) {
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
