/*
 * Sends a club room tip request through the shared HTTP data source and reports the outcome
 * through optional callbacks. DoObserver pairs the params-built observable with an RxObserver, and
 * the result goes to addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import android.annotation.SuppressLint
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.ClubRoomTipParams
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

/**
 * Silences Android lint's warning about ignored return values here.
 */
@SuppressLint("CheckResult")
class ClubRoomTipPresenter : RxPresenter<ILoadView>() {

    /**
     * The callbacks are optional no-ops by default, and the success payload is an untyped,
     * nullable Any.
     */
    fun clubRoomTip(params: ClubRoomTipParams,
                    success: ((Any?) -> Unit) = {},
                    error: ((Throwable) -> Unit) = {},
                    finish: (() -> Unit) = {}) {

        addCompositeDisposable(
            DoObserver(
                HttpStandard.instance.dataSource.clubRoomTip(params),
                object : RxObserver<Any>() {
                    override fun success(data: Any?) {
                        success(data)
                    }

                    override fun error(e: Throwable) {
                        error(e)
                    }

                    override fun finish() {
                        finish()
                    }
                }
            ))
    }
}
