/*
 * Pushes updated device details, or reads a given user's details, through the shared data source
 * on HttpStandard. Each method wraps the request with an RxObserver subclass in DoObserver and
 * registers it with addCompositeDisposable, so it joins this presenter's disposable set. Results
 * reach the caller only through the success, error and finish lambdas, which do nothing by
 * default.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.UpdateDeviceInfoParams
import com.rentevio.android.http.response.model.DeviceInfo
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class DeviceInfoPresenter : RxPresenter<ILoadView>() {
    /**
     * The reply is typed Any, so callers get it untyped and may skip the success lambda.
     */
    fun updateDeviceInfo(
        params: UpdateDeviceInfoParams,
        success: (Any?) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(DoObserver(
            HttpStandard.instance.dataSource.updateDeviceInfo(params),
            object : RxPresenter<ILoadView>.RxObserver<Any>() {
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

    /**
     * Reads the info stored for targetUserId; success can receive null, as the observer's type
     * allows.
     */
    fun getDeviceInfo(
        targetUserId: String,
        success: (DeviceInfo?) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(DoObserver(
            HttpStandard.instance.dataSource.getDeviceInfo(targetUserId),
            object : RxPresenter<ILoadView>.RxObserver<DeviceInfo>() {
                override fun success(data: DeviceInfo?) {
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
