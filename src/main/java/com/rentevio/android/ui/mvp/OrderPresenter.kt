/*
 * Sends order-creation and WeChat payment-verification calls to the gateway and returns their
 * results through lambdas the caller passes in. Each method builds an anonymous RxObserver that
 * passes success, error and finish on to the matching lambda. It wraps that observer and the
 * data-source call in a DoObserver and registers the result with the presenter's composite
 * disposable.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.CreateOrderParams
import com.rentevio.android.http.request.gateway.PayVerifyParams
import com.rentevio.android.http.response.model.Order
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class OrderPresenter : RxPresenter<ILoadView>() {
    /**
     * Every callback defaults to a no-op, so callers pass only the ones they need. Success
     * receives a nullable Order, so its handler must accept null.
     */
    fun createOrder(params: CreateOrderParams, success: (Order?) -> Unit = {}, error: (Throwable) -> Unit = {}, finish: () -> Unit = {}) {
        val disposable = object : RxObserver<Order>() {
            override fun success(data: Order?) {
                success.invoke(data)
            }

            override fun error(e: Throwable) {
                error.invoke(e)
            }

            override fun finish() {
                finish.invoke()
            }
        }
        addCompositeDisposable(DoObserver(HttpStandard.instance.dataSource.createOrder(params), disposable))
    }

    fun payWechatVerify(params: PayVerifyParams, success: (Boolean?) -> Unit = {}, error: (Throwable) -> Unit = {}, finish: () -> Unit = {}) {
        val disposable = object : RxObserver<Boolean>() {
            override fun success(data: Boolean?) {
                success.invoke(data)
            }

            override fun error(e: Throwable) {
                error.invoke(e)
            }

            override fun finish() {
                finish.invoke()
            }
        }
        addCompositeDisposable(DoObserver(HttpStandard.instance.dataSource.payWechatVerify(params), disposable))
    }
}
