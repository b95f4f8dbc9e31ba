/*
 * Fetches two kinds of purchase data, VipGoods and SuperAcquaintIncrementalPackages, and hands
 * each outcome to lambdas the caller supplies. Both methods take the same path. A request from
 * HttpStandard.instance.dataSource is paired with an RxObserver adapter inside DoObserver, and the
 * result is passed to addCompositeDisposable on the RxPresenter base. Each override of the adapter
 * forwards straight to the matching lambda parameter.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.SuperAcquaintIncrementalPackages
import com.rentevio.android.http.response.model.VipGoods
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class GoodsPresenter : RxPresenter<ILoadView>() {
    /**
     * Every callback defaults to a no-op, so callers pass only the ones they need. The value given
     * to success may be null and has to be checked.
     */
    fun vipGoods(
        success: ((VipGoods?) -> Unit) = {},
        error: ((Throwable) -> Unit) = {},
        finish: (() -> Unit) = {}
    ) {
        addCompositeDisposable(
            DoObserver(
                HttpStandard.instance.dataSource.vipGoods(),
                object : RxObserver<VipGoods>() {
                    // Inside these overrides, success(data), error(e) and finish() call the
                    // captured lambda parameters and do not recurse, because Kotlin resolves local
                    // names before members of the anonymous object.
                    override fun success(data: VipGoods?) {
                        success(data)
                    }

                    override fun error(e: Throwable) {
                        error(e)
                    }

                    override fun finish() {
                        finish()
                    }
                }
            )
        )
    }

    fun superAcquaintIncrementalPackages(
        success: ((SuperAcquaintIncrementalPackages?) -> Unit) = {},
        error: ((Throwable) -> Unit) = {},
        finish: (() -> Unit) = {}
    ) {
        addCompositeDisposable(
            DoObserver(
                HttpStandard.instance.dataSource.superAcquaintIncrementalPackages(),
                object : RxObserver<SuperAcquaintIncrementalPackages>() {
                    override fun success(data: SuperAcquaintIncrementalPackages?) {
                        success(data)
                    }

                    override fun error(e: Throwable) {
                        error(e)
                    }

                    override fun finish() {
                        finish()
                    }
                }
            )
        )
    }
}
