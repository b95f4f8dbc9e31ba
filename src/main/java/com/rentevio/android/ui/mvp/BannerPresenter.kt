/*
 * Requests banners of one kind from the shared data source and hands the outcome to
 * caller-supplied callbacks, each forwarded unchanged by an RxObserver wrapped in DoObserver and
 * registered through addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.Banner
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class BannerPresenter : RxPresenter<ILoadView>() {

    companion object {
        const val KIND_CLUBNOTICE_FOLLOW = "clubnotice.follow"//我关注的/登录
        const val KIND_CLUBNOTICE_GROUP = "clubnotice.group"//我所在的/登录
        const val KIND_CLUBNOTICE_RECOMMEND = "clubnotice.recommend"//推荐/公共
    }

    /**
     * kind goes to the data source as-is, so any string is accepted, not only the KIND_ constants;
     * callbacks left out default to no-ops.
     */
    fun banners(kind: String,
                success: (ArrayList<Banner>?) -> Unit = {},
                error: (Throwable) -> Unit = {},
                finish: () -> Unit = {}) {
        addCompositeDisposable(DoObserver(HttpStandard.instance.dataSource.banners(kind), object : RxObserver<ArrayList<Banner>>() {
            override fun success(data: ArrayList<Banner>?) {
                success.invoke(data)
            }
            override fun error(e: Throwable) {
                error.invoke(e)
            }
            override fun finish() {
                finish.invoke()
            }
        }))
    }
}
