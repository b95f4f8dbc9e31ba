/*
 * Requests a captcha for a mobile number and country code, forwarding success, error and finish
 * unchanged to caller-supplied callbacks through an RxObserver registered via
 * addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class CaptchaPresenter : RxPresenter<ILoadView>() {

    /**
     * The success payload is typed Any?, so callers receive it untyped and possibly null; omitted
     * callbacks are no-ops.
     */
    fun captcha(mobile: String, country_code: String,
                success: (Any?) -> Unit = {},
                error: (Throwable) -> Unit = {},
                finish: () -> Unit = {}) {
        addCompositeDisposable(DoObserver(HttpStandard.instance.dataSource.captcha(mobile, country_code), object : RxObserver<Any>() {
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
