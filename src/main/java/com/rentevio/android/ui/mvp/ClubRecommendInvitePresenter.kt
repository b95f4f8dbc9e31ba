/*
 * Requests invite candidates for an id, keyword and next value and reports the result through
 * lambdas the caller supplies, each defaulting to a no-op. The request is wrapped in a DoObserver
 * whose RxObserver forwards each outcome, and that wrapper goes to addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.ClubRecommendInvite
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class ClubRecommendInvitePresenter : RxPresenter<ILoadView>() {

    /**
     * 可邀房间请求参数
     */
    fun clubRecommendInvite(id: String, keyword: String, next: String,
                               success: (data: ClubRecommendInvite) -> Unit = {},
                               error: (Throwable) -> Unit = {},
                               finish: () -> Unit = {}) {
        addCompositeDisposable(
                DoObserver(
                        HttpStandard.instance.dataSource.clubRecommendInvite(id,keyword,next),
                        object : RxObserver<ClubRecommendInvite>() {
                            // Null data returns early, so success only ever receives a non-null
                            // ClubRecommendInvite and is skipped otherwise.
                            override fun success(data: ClubRecommendInvite?) { success.invoke(data ?: return) }

                            override fun error(e: Throwable) {
                                error.invoke(e)
                            }

                            override fun finish() {
                                finish.invoke()
                            }
                        }))

    }
}
