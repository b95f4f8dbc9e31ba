/*
 * Requests a page of IslandTvDanmuModel comments for a video and passes the list, an error or
 * completion to lambdas the caller supplies. The arguments go to dataSource.getComments unchanged.
 * The reply flows through an RxObserver wrapped in DoObserver, and that result is handed to
 * addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.data.model.IslandTvDanmuModel
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class IVideoGetCommentPresenter : RxPresenter<ILoadView>() {

    /**
     * The five query values are passed on as they are, with no checks here. The list given to
     * success may be null.
     */
    fun getComments(
        video_id: String,
        last: String,
        count: Int,
        offset: Int,
        group_id: String,
        success: ((ArrayList<IslandTvDanmuModel>?) -> Unit) = {},
        error: ((Throwable) -> Unit) = {},
        finish: (() -> Unit) = {}
    ) {
        addCompositeDisposable(
            DoObserver(
                HttpStandard.instance.dataSource.getComments(
                    video_id,
                    last,
                    count,
                    offset,
                    group_id
                ), object : RxObserver<ArrayList<IslandTvDanmuModel>>() {
                    override fun success(data: ArrayList<IslandTvDanmuModel>?) {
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
