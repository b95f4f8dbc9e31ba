/*
 * Sends a club room talking request through the shared HTTP data source and reports the outcome
 * through optional callbacks. DoObserver joins the params-built observable with an RxObserver, and
 * the result goes to the presenter's addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import android.annotation.SuppressLint
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.ClubRoomTalkingParams
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

/**
 * Silences Android lint's warning about ignored return values here.
 */
@SuppressLint("CheckResult")
class ClubRoomTalkingPresenter : RxPresenter<ILoadView>() {

    /**
     * The callbacks default to empty lambdas, and the success data is an untyped, nullable Any.
     */
    fun clubRoomTalking(params: ClubRoomTalkingParams,
                        success: ((Any?) -> Unit) = {},
                        error: ((Throwable) -> Unit) = {},
                        finish: (() -> Unit) = {}) {

        addCompositeDisposable(
            DoObserver(
                HttpStandard.instance.dataSource.clubRoomTalking(params),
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
