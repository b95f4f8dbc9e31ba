/*
 * Adds a TV feed to favorites. It records an analytics event, sends tvFeed.id through the shared
 * data source, and passes the RxObserver outcome unchanged to the caller's lambdas.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

class IVideosPostFavPresenter : RxPresenter<ILoadView>() {

    fun postIVideoFav(
            tvFeed:IslandTvFeedModel,
            success: (data: Any?) -> Unit = {},
            error: (e: Throwable) -> Unit = {},
            finish: () -> Unit = {}) {
        // No id check comes first, and tracking runs before the request, so the event is logged
        // even if the call fails.
        GrowingIOTrackHelper.ivideoFavoriteAdd(tvFeed)
        addCompositeDisposable(
                DoObserver(
                        HttpStandard.instance
                                .getDataSource()
                                .postIVideoFav(tvFeed.id),object :RxObserver<Any>(){
                    override fun success(data: Any?) {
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
