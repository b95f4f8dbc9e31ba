/*
 * Sends the request for a feed id in FeedTopParams, or the delete request for a feed id, through
 * the shared data source. Each request is wrapped in DoObserver and registered with
 * addCompositeDisposable, so the presenter holds the subscription. On success, each method posts
 * an EventModel with EventCode.SetTopFeed and the feed id on the default EventBus, then runs the
 * caller's success callback. Error and finish are passed straight to the caller, and all three
 * callbacks default to no-ops.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.FeedTopParams
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import org.greenrobot.eventbus.EventBus

class FeedTopPresenter : RxPresenter<ILoadView>() {

    fun topFeed(
        params: FeedTopParams,
        success: (Any?) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(DoObserver(
            HttpStandard.instance.dataSource.topFeed(params),
            object : RxObserver<Any>() {
                override fun success(data: Any?) {
                    // The event is posted before the caller's callback runs, so subscribers hear
                    // of the change first.
                    EventBus.getDefault().post(EventModel(EventCode.SetTopFeed, params.id))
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

    fun topFeedDelete(
        id: String,
        success: (Any?) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(DoObserver(
            HttpStandard.instance.dataSource.topFeedDelete(id),
            object : RxObserver<Any>() {
                override fun success(data: Any?) {
                    // The add and the delete post the same SetTopFeed code with only the id, so a
                    // listener cannot tell from the event alone which one happened.
                    EventBus.getDefault().post(EventModel(EventCode.SetTopFeed, id))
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
