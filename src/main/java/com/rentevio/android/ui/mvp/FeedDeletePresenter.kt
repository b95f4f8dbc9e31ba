/*
 * Deletes a feed by id through the shared data source. The request and an anonymous RxObserver go
 * to DoObserver, and the result is registered on the presenter with addCompositeDisposable. On
 * success it shows a toast and broadcasts the deleted id on the default EventBus.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.R
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.utils.ToastUtil
import org.greenrobot.eventbus.EventBus

class FeedDeletePresenter : RxPresenter<ILoadView>() {
    fun feedDelete(
        id: String,
        success: (data: Any?) -> Unit = {},
        error: (e: Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(DoObserver(
            HttpStandard.instance.getDataSource().feedDelete(id),
            object : RxObserver<Any>() {
                override fun success(data: Any?) {
                    ToastUtil.toast(R.string.feedDetailDeleteSuccess)
                    // The event carries the id so that any EventBus subscriber handling DeleteFeed
                    // can drop that feed. It is posted after the toast and before the success line
                    // runs.
                    EventBus.getDefault().post(EventModel(EventCode.DeleteFeed, id))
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
