/*
 * Drives the two-step change of mobile number: updateUserMobileCaptcha asks for a verification
 * code and updateUserMobile submits the change. Both send their params through HttpStandard's data
 * source and register the subscription with addCompositeDisposable. Both pass success, error and
 * finish on to the caller's lambdas. Only the submit step records an analytics event, and only
 * after a non-null response. The presenter keeps no fields, so nothing carries over between the
 * two calls.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.AppToken
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.UpdateUserMobileCaptchaParams
import com.rentevio.android.http.request.gateway.UpdateUserMobileParams
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

/**
 **** Description: 修改手机号
 ****/
class UpdateUserMobilePresenter : RxPresenter<ILoadView>() {

    /**
     * 获取验证码
     */
    fun updateUserMobileCaptcha(params: UpdateUserMobileCaptchaParams,
                                success: (data: Any) -> Unit = {},
                                error: (throwable: Throwable) -> Unit = {},
                                finish: () -> Unit = {}) {

        // Success fires only for a non-null payload, which is passed on as Any without inspection.
        addCompositeDisposable(
            HttpStandard.getInstance()
                .dataSource
                .updateUserMobileCaptcha(params)
                .DoObserver(
                    object : RxObserver<Any>() {

                        override fun success(data: Any?) {
                            data ?: return
                            success.invoke(data)
                        }

                        override fun error(e: Throwable) {
                            error.invoke(e)
                        }

                        override fun finish() {
                            finish.invoke()
                        }
                    }
                )
        )
    }

    /**
     * 提交更换手机号
     */
    fun updateUserMobile(params: UpdateUserMobileParams,
                         success: (data: Any) -> Unit = {},
                         error: (throwable: Throwable) -> Unit = {},
                         finish: () -> Unit = {}) {

        // This request is independent of the captcha request, and nothing here checks that a
        // captcha was requested first.
        addCompositeDisposable(
            HttpStandard.getInstance()
                .dataSource
                .updateUserMobile(params)
                .DoObserver(
                    object : RxObserver<Any>() {

                        override fun success(data: Any?) {
                            // A null payload returns before the tracking event and the success
                            // callback, so neither runs.
                            data ?: return
                            // The event reads the profile held by AppToken when the response
                            // arrives, before the caller's success lambda runs.
                            GrowingIOTrackHelper.user_change_phone_number(AppToken.getInstance().userProfile)
                            success.invoke(data)
                        }

                        override fun error(e: Throwable) {
                            error.invoke(e)
                        }

                        override fun finish() {
                            finish.invoke()
                        }
                    }
                )
        )
    }

}
