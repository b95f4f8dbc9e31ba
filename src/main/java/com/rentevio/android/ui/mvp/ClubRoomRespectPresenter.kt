/*
 * Sends a club room respect request through the shared HTTP data source and reports the outcome
 * through optional callbacks. The request observable is built from the params, paired with an
 * RxObserver through DoObserver, and passed to the presenter's addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import android.annotation.SuppressLint
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.ClubRoomRespectParams
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

/**
 * Silences Android lint's warning about ignored return values here.
 */
@SuppressLint("CheckResult")
class ClubRoomRespectPresenter : RxPresenter<ILoadView>() {

    /**
     * All three callbacks default to no-ops, and the success payload is an untyped, nullable Any.
     */
    fun clubRoomRespect(params: ClubRoomRespectParams,
                        success: ((Any?) -> Unit) = {},
                        error: ((Throwable) -> Unit) = {},
                        finish: (() -> Unit) = {}) {

        addCompositeDisposable(
            DoObserver(
                HttpStandard.instance.dataSource.clubRoomRespect(params),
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
