/*
 * Loads the users who favourited a video by passing video_id, count and offset to
 * dataSource.getIVideoFavouriteUsers. The reply goes to the caller's lambdas through an RxObserver
 * wrapped in DoObserver.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class IVideoGetFavUsersPresenter : RxPresenter<ILoadView>() {
    fun getIVideoFavouriteUsers(
        video_id: String,
        count: Int,
        offset: Int,
        success: ((Any?) -> Unit) = {},
        error: ((Throwable) -> Unit) = {},
        finish: (() -> Unit) = {}
    ) {
        addCompositeDisposable(
            DoObserver(
                HttpStandard.instance.dataSource.getIVideoFavouriteUsers(
                    video_id,
                    count,
                    offset
                ),
                object : RxObserver<Any?>() {
                    override fun success(data: Any?) {
                        success(data)
                    }

                    override fun error(e: Throwable) {
                        error(e)
                    }

                    override fun finish() {
                        finish()
                    }
                })
        )
    }
}
