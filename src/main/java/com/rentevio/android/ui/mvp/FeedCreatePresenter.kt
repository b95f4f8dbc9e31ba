/*
 * Creates a feed on the server and reports the outcome through caller-supplied lambdas, each of
 * which defaults to a no-op. The request subscription is registered with the presenter through
 * addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.data.utils.TrackingHelper
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class FeedCreatePresenter : RxPresenter<ILoadView>() {
    fun feedCreate(
            feed:Feed,
            success: (Feed?) -> Unit = {},
            error: (Throwable) -> Unit = {},
            finish: () -> Unit = {}
    ) {
        addCompositeDisposable(DoObserver(HttpStandard.instance.dataSource.feedCreate(feed), object : RxObserver<Feed>() {
            override fun success(data: Feed?) {
                // Tracking happens only after a successful reply. It receives the Feed returned by
                // the server, which may be null, rather than the feed that was sent.
                TrackingHelper.feedCreate(data)
                success(data)
            }
            override fun error(e: Throwable) {
                error(e)
            }
            override fun finish() {
                finish()
            }
        }))
    }
}
