/*
 * Wraps two notice requests from the shared data source so callers get plain success, error and
 * finish callbacks instead of handling the stream themselves. Each method builds its request from
 * its arguments and wraps it in a DoObserver with an RxObserver that forwards each outcome to the
 * caller's lambdas. That wrapper is then handed to addCompositeDisposable. The class adds no
 * fields of its own, so calls do not depend on each other's order.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.ClubNotices
import com.rentevio.android.http.response.model.ClubRecommendNotices
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class ClubNoticesPresenter : RxPresenter<ILoadView>() {

    /**
     * These are values a caller can pass as mode; neither method checks mode against them, and it
     * reaches the data source unchanged.
     */
    companion object {
        // 推荐
        const val MODE_RECOMMEND = "recommend"
        // 群组
        const val MODE_GROUP = "group"
        // 跟随
        const val MODE_FOLLOW = "follow"
        // 提醒
        const val MODE_REMIND = "remind"
    }

    /**
     * 推荐消息
     */
    fun clubRecommendNotices(mode: String,
                             success: (data: ClubRecommendNotices) -> Unit = {},
                             error: (Throwable) -> Unit = {},
                             finish: () -> Unit = {}) {
        addCompositeDisposable(
            DoObserver(
                HttpStandard.instance.dataSource.clubRecommendNotices(mode),
                object : RxObserver<ClubRecommendNotices>() {
                    // When the response data is null this returns before invoking the lambda, so
                    // the caller's success never receives null and simply does not run for that
                    // response.
                    override fun success(data: ClubRecommendNotices?) { success.invoke(data ?: return) }

                    override fun error(e: Throwable) {
                        error.invoke(e)
                    }

                    override fun finish() {
                        finish.invoke()
                    }
                }))

    }

    /**
     * 房间消息
     */
    fun clubNotices(mode: String, next: String,
                    success: (data: ClubNotices) -> Unit = {},
                    error: (Throwable) -> Unit = {},
                    finish: () -> Unit = {}) {
        // Both mode and next are forwarded to the data source as given, and null data skips
        // success exactly as in clubRecommendNotices.
        addCompositeDisposable(
            DoObserver(
                HttpStandard.instance.dataSource.clubNotices(mode, next),
                object : RxObserver<ClubNotices>() {
                    override fun success(data: ClubNotices?) { success.invoke(data ?: return) }

                    override fun error(e: Throwable) {
                        error.invoke(e)
                    }

                    override fun finish() {
                        finish.invoke()
                    }
                }))

    }

}
