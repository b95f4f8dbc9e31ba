/*
 * Sends an attitude (a type, an id and an integer direction) through the shared data source and
 * relays the outcome to the caller's lambdas. The request is wrapped in DoObserver with an
 * RxObserver, and the result is registered through RxPresenter's addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class IVideosPostAttitudesPresenter : RxPresenter<ILoadView>() {

    /**
     * Each callback defaults to an empty lambda, so callers pass only the ones they need.
     */
    fun postAttitudes(
            type:String,
            id:String,
            direction:Int,
            success: (data: Any?) -> Unit = {},
            error: (e: Throwable) -> Unit = {},
            finish: () -> Unit = {}) {

        addCompositeDisposable(
                DoObserver(
                        HttpStandard.instance
                                .getDataSource()
                                .postAttitudes(
                                        type = type,
                                        id = id,
                                        direction = direction
                                ),object :RxObserver<Any>(){
                    override fun success(data: Any?) {
                        // Inside this override, success refers to the outer lambda parameter, not
                        // to the method itself, so the call forwards to the caller instead of
                        // recursing.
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
