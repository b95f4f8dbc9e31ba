/*
 * Fetches the acquainted-user list from the data source and passes the outcome to callbacks
 * supplied by the caller.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.UserRelation
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

import java.util.ArrayList

class AcquaintedNoChartPresenter : RxPresenter<ILoadView>() {

    fun acquaintedNoChart(
        success: ArrayList<UserRelation>?.() -> Unit = {},
        error: Throwable.() -> Unit = {},
        finish: () -> Unit = {})
    {
        // The subscription goes to addCompositeDisposable. Success, error and finish are each
        // passed to the matching lambda, and all three lambdas default to doing nothing. Success
        // may receive null.
        addCompositeDisposable(HttpStandard.instance.dataSource.acquaintedNoChart()
            .DoObserver(
                object : RxObserver<ArrayList<UserRelation>>() {
                    override fun success(data: ArrayList<UserRelation>?) {
                        success.invoke(data)
                    }

                    override fun error(e: Throwable) {
                        error.invoke(e)
                    }

                    override fun finish() {
                        finish.invoke()
                    }
                }
            ))
    }
}
