/*
 * Requests a page of Creator entries for one video through the shared HttpStandard data source,
 * then passes the wrapped observer to the inherited addCompositeDisposable. Every callback
 * defaults to an empty lambda, so callers pass only the ones they need.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.data.model.Creator
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class IVideosVideoFavouriteUsersPresenter : RxPresenter<ILoadView>() {

    /**
     * offset, count and video_id go to the data source unchanged and in that order. The success
     * value is nullable, so callers must allow for null data.
     */
    fun videoFavouriteUsers(
        offset: Int,
        count: Int,
        video_id: String,
        success: (data: ArrayList<Creator>?) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(
            DoObserver(
                HttpStandard.getInstance().dataSource.videoFavouriteUsers(offset, count, video_id),
                object : RxObserver<ArrayList<Creator>?>() {
                    override fun success(data: ArrayList<Creator>?) = success(data)
                    override fun error(e: Throwable) = error(e)
                    override fun finish() = finish()
                }
            )
        )
    }
}
