/*
 * Asks the shared data source for feeds and returns the FeedsByNext result only through caller
 * callbacks, with no EventBus post. The subscription is registered with addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.FeedsByNext
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class FeedsPresenter : RxPresenter<ILoadView>() {

    /**
     * The filter strings default to empty and are passed in this fixed order, so callers name only
     * the filters they use. Success may receive null because the observer is typed FeedsByNext?.
     */
    fun feeds(
        ref: String,
        count: Int,
        next: String,
        home_tab: String = "",
        tag_name: String = "",
        tag_tab: String = "",
        user_target: String = "",
        user_tag: String = "",
        fav_target: String = "",
        success: (FeedsByNext?) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(DoObserver(
            HttpStandard.instance.dataSource.feeds(
                ref, count, next, home_tab, tag_name, tag_tab, user_target, user_tag, fav_target
            ),
            object : RxObserver<FeedsByNext>() {
                override fun success(data: FeedsByNext?) {
                    success.invoke(data)
                }

                override fun error(e: Throwable) {
                    error.invoke(e)
                }

                override fun finish() {
                    finish.invoke()
                }
            }
        ))
    }

}
