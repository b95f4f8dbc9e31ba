/*
 * Wraps the islandRank data-source call in the presenter's observer plumbing and hands the result
 * to lambdas the caller supplies.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.IslandRankModel
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class IslandRankPresenter : RxPresenter<ILoadView>() {
    /**
     * Fetches one island's rankings. A null answer does not reach success.
     */
    fun islandRank(
        islandId: String,
        success: (IslandRankModel) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(
            DoObserver(
                HttpStandard.getInstance().dataSource.islandRank(islandId),
                object : RxObserver<IslandRankModel>() {
                    // The defaults are no-ops, so callers pass only the callbacks they need. A
                    // null body returns early and leaves success uncalled, while error and finish
                    // are forwarded unchanged.
                    override fun success(data: IslandRankModel?) { success.invoke(data ?: return) }
                    override fun error(e: Throwable) = error.invoke(e)
                    override fun finish() = finish.invoke()
                })
        )
    }
}
