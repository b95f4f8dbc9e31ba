/*
 * Requests a video count from the HttpStandard data source and routes the outcome to
 * caller-supplied lambdas. The request is wrapped by DoObserver, and the result is handed to
 * addCompositeDisposable from the RxPresenter base.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.data.model.IVideoCountModel
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

public class IVideosCountPresenter : RxPresenter<ILoadView>() {
    /**
     * All three filters default to null and are forwarded unchanged, so a caller passes only the
     * ones it needs. Each callback defaults to an empty lambda, so leaving one out drops that
     * outcome.
     */
    fun getIVideoCount(
            island_id:String?=null,
            creator_id:String?=null,
            fav_user:String?=null,
            success: (IVideoCountModel?) -> Unit = {},
            error: (Throwable) -> Unit = {},
            finish: () -> Unit = {}
    ) {
        addCompositeDisposable(DoObserver(
                HttpStandard.getInstance().dataSource.getIVideoCount(
                    island_id,
                    creator_id,
                    fav_user
                ), object : RxObserver<IVideoCountModel>() {
            //成功后执行的方法
            override fun success(data: IVideoCountModel?) {
                success.invoke(data)
            }

            //失败执行的方法
            override fun error(e: Throwable) {
                error.invoke(e)
            }

            //执行完毕后执行的方法
            override fun finish() {
                finish.invoke()
            }
        })
        )
    }

}
