/*
 * Removes a video feed item from the favourites by sending a delete request with the item's id,
 * after first recording the action through the tracking helper. DoObserver pairs the request with
 * an observer, addCompositeDisposable registers the result, and the observer forwards each outcome
 * to the matching caller lambda.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

/**
 * 取消视频收藏
 */
class IVideosDeleteFavPresenter : RxPresenter<ILoadView>() {
    fun deleteIVideoFav(tvFeed: IslandTvFeedModel, success: (data: Any?) -> Unit = {}, error: (e: Throwable) -> Unit = {}, finish: () -> Unit = {}) {
        // The tracking call runs before the request and does not depend on its outcome, so the
        // removal is recorded even if the request fails.
        GrowingIOTrackHelper.ivideoFavoriteDel(tvFeed)
        addCompositeDisposable(
                DoObserver(
                        HttpStandard.instance.dataSource.deleteIVideoFav(tvFeed.id),
                        object : RxObserver<Any>() {
                            override fun success(data: Any?) {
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
