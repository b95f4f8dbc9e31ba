/*
 * Fetches tracking user metadata through HttpStandard's data source. Each non-null result is
 * stored with DbUtils and then handed to the caller's success lambda. Error and finish are passed
 * on unchanged, and the subscription is registered through addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.data.db.DbUtils
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.TrackingUserMetaParams
import com.rentevio.android.http.response.model.TrackingUserMeta
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

/**
 **** Description: 埋点
 ****/
class TrackingUserMetaPresenter : RxPresenter<ILoadView>() {

    fun trackingUserMeta(trackingUserMetaParams: TrackingUserMetaParams,
                           success: (data: TrackingUserMeta) -> Unit = {},
                           error: (throwable: Throwable) -> Unit = {},
                           finish: () -> Unit = {}) {

        addCompositeDisposable(
            HttpStandard.getInstance()
                .dataSource
                .trackingUserMeta(trackingUserMetaParams)
                .DoObserver(
                    object : RxObserver<TrackingUserMeta>() {

                        override fun success(data: TrackingUserMeta?) {
                            // Returning on null skips both the database write and the success
                            // callback.
                            data ?: return
                            // Saving runs before success.invoke, so a callback that reads the
                            // database sees the new metadata. If the save throws, success is never
                            // reached.
                            DbUtils.getInstance().saveTrackingUserMeta(data)
                            success.invoke(data)
                        }

                        override fun error(e: Throwable) {
                            error.invoke(e)
                        }

                        override fun finish() {
                            finish.invoke()
                        }
                    }
                )
        )
    }

}
