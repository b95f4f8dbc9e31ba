/*
 * Fetches VIP purchase instructions and requests a VIP trial through HttpStandard's data source,
 * forwarding each result, error and finish signal to lambdas supplied by the caller that default
 * to no-ops. Both methods follow the same pattern: an anonymous RxObserver relays its three
 * overrides, and the resulting subscription is passed to addCompositeDisposable from RxPresenter.
 * Neither method stores or changes what it receives.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.VipPurchaseInstruction
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

import java.util.ArrayList

class VipPresenter : RxPresenter<ILoadView>() {

    fun vipPurchaseInstructions(
        success: (ArrayList<VipPurchaseInstruction>?) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(
            HttpStandard.instance.dataSource.vipPurchaseInstructions()
                .DoObserver(object : RxObserver<ArrayList<VipPurchaseInstruction>>() {
                    override fun success(data: ArrayList<VipPurchaseInstruction>?) {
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

    /**
     * The trial response is typed Any, so callers receive the payload untyped and possibly null,
     * and must cast it themselves to use its contents.
     */
    fun trialVip(
        success: (Any?) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(
            HttpStandard.instance.dataSource.trialVip()
                .DoObserver(object : RxObserver<Any>() {
                    override fun success(data: Any?) {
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
