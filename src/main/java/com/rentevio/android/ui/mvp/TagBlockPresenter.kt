/*
 * Fetches, blocks and unblocks tags through the shared data source, handing each request's outcome
 * to caller-supplied success, error and finish lambdas. Each call wraps the request in a
 * DoObserver whose subscription is registered with addCompositeDisposable, so the presenter holds
 * it. Block and unblock, after a non-null response, also broadcast a TagBlockChange event on the
 * default EventBus so other listeners can update.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.TagBlockParams
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import org.greenrobot.eventbus.EventBus

class TagBlockPresenter : RxPresenter<ILoadView>() {
    /**
     * All three callbacks default to no-ops, so callers pass only the ones they need.
     */
    fun getTagBlocks(uid: String,
                     success: (data: ArrayList<Tag>) -> Unit = {},
                     error: (e: Throwable) -> Unit = {},
                     finish: (() -> Unit) = {}) {
        addCompositeDisposable(DoObserver(HttpStandard.instance.dataSource
                .getTagBlocks(uid),
                object : RxObserver<ArrayList<Tag>>() {
                    override fun success(data: ArrayList<Tag>?) {
                        // A null list returns before the success lambda, so callers never receive
                        // null; finish is forwarded separately below.
                        data ?: return
                        success(data)
                    }

                    override fun error(e: Throwable) {
                        error(e)
                    }

                    override fun finish() {
                        finish.invoke()
                    }

                }))
    }

    fun tagBlock(tagBlockParams: TagBlockParams,
                 success: (data: Any) -> Unit = {},
                 error: (e: Throwable) -> Unit = {},
                 finish: (() -> Unit) = {}) {
        addCompositeDisposable(DoObserver(HttpStandard.instance.dataSource
                .tagBlock(tagBlockParams),
                object : RxObserver<Any>() {
                    override fun success(data: Any?) {
                        // A null response skips both the caller's success lambda and the
                        // TagBlockChange event.
                        data ?: return
                        success(data)
                        // Posted only after the caller's success lambda runs; the true flag marks
                        // the tag as now blocked, keyed by tagBlockParams.tagId.
                        EventBus.getDefault().post(EventModel(EventCode.TagBlockChange,
                                tagBlockParams.tagId,
                                true))
                    }

                    override fun error(e: Throwable) {
                        error(e)
                    }

                    override fun finish() {
                        finish.invoke()
                    }

                }))
    }

    fun tagUnBlock(tagId: String,
                   success: (data: Any) -> Unit = {},
                   error: (e: Throwable) -> Unit = {},
                   finish: (() -> Unit) = {}) {
        addCompositeDisposable(DoObserver(HttpStandard.instance.dataSource
                .tagUnBlock(tagId),
                object : RxObserver<Any>() {
                    override fun success(data: Any?) {
                        data ?: return
                        success(data)
                        // Same event as tagBlock but with false, so listeners can tell an unblock
                        // of tagId from a block.
                        EventBus.getDefault().post(EventModel(EventCode.TagBlockChange,
                                tagId,
                                false))
                    }

                    override fun error(e: Throwable) {
                        error(e)
                    }

                    override fun finish() {
                        finish.invoke()
                    }

                }))
    }
}
