/*
 * Loads a page of danmu entries for a video by passing video_id, last, count, offset and group_id
 * unchanged to the data source. As in the other presenters here, DoObserver pairs the request with
 * an observer and addCompositeDisposable registers the result, while the observer only forwards
 * outcomes to the three caller-supplied lambdas.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.data.model.IslandTvDanmuModel
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter
import java.util.ArrayList

class IVideosGetDanmuPresenter : RxPresenter<ILoadView>() {
    /**
     * Each callback defaults to an empty lambda, so a caller can leave out error or completion
     * handling and pass only success.
     */
    fun getDanmu(video_id: String,last: String,count: Int,offset: Int,group_id: String,
                 success: (data: ArrayList<IslandTvDanmuModel>?) -> Unit = {},
                 error: (e: Throwable) -> Unit = {},
                 finish: () -> Unit = {}) {
        addCompositeDisposable(
                DoObserver(
                        HttpStandard.instance.dataSource.getDanmu(video_id,last,count,offset,group_id),
                        object : RxObserver<ArrayList<IslandTvDanmuModel>>() {
                            // The list arrives nullable, so the success handler must treat null
                            // separately from an empty page.
                            override fun success(data: ArrayList<IslandTvDanmuModel>?) {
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
