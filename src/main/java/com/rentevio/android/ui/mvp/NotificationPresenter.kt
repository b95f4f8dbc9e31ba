/*
 * Wraps four notification endpoints of the shared data source in Rx subscriptions and hands each
 * result to optional callbacks supplied by the caller. Every method follows the same path: it
 * builds the request from the data source, wraps it in a DoObserver with an RxObserver adapter,
 * and registers the result through addCompositeDisposable so it is tracked with the presenter's
 * other subscriptions. The adapters forward error and finish to the caller unchanged and only
 * reshape success. Every callback defaults to a no-op, so callers pass just the ones they need.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.Notification
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

import java.util.ArrayList

class NotificationPresenter: RxPresenter<ILoadView>() {

    /**
     * last_id and count are passed unchanged to the data source, and a null list from the response
     * is dropped, so success is never called with null.
     */
    fun notifications(
        last_id: String, count: Int, success: (ArrayList<Notification>) -> Unit = {},
        error: (Throwable) -> Unit = {}, finish: () -> Unit = {}
    ) {
        addCompositeDisposable(
            DoObserver(
                HttpStandard.instance.dataSource.notifications(last_id, count),
                object : RxObserver<ArrayList<Notification>>() {
                    override fun success(data: ArrayList<Notification>?) {
                        data ?: return
                        success(data)
                    }

                    override fun error(e: Throwable) {
                        error(e)
                    }

                    override fun finish() {
                        finish()
                    }
                })
        )
    }

    /**
     * Same flow as notifications, but for the user profiles under notification id, with the same
     * paging arguments and null handling.
     */
    fun notificationUsers(
        id: String,
        last_id: String,
        count: Int,
        success: (ArrayList<UserProfile>) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(
            DoObserver(
                HttpStandard.instance.dataSource.notificationUsers(id, last_id, count),
                object : RxObserver<ArrayList<UserProfile>>() {
                    override fun success(data: ArrayList<UserProfile>?) {
                        data ?: return
                        success(data)
                    }

                    override fun error(e: Throwable) {
                        error(e)
                    }

                    override fun finish() {
                        finish()
                    }
                })
        )
    }

    fun notificationUnreadCount(
        success: (Int) -> Unit = {},
        error: (Throwable) -> Unit = {}, finish: () -> Unit = {}
    ) {
        addCompositeDisposable(
            DoObserver(
                HttpStandard.instance.dataSource.notificationUnreadCount(),
                object : RxObserver<Int?>() {
                    override fun success(data: Int?) {
                        // Unlike the other methods, a null count is not dropped but becomes 0, so
                        // a response with no value still reaches success as 0.
                        success((data ?: 0) as Int)
                    }

                    override fun error(e: Throwable) {
                        error(e)
                    }

                    override fun finish() {
                        finish()
                    }
                })
        )
    }

    fun deleteNotification(
        id: String,
        success: (Any) -> Unit = {},
        error: (Throwable) -> Unit = {}, finish: () -> Unit = {}
    ) {
        addCompositeDisposable(
            DoObserver(
                HttpStandard.instance.dataSource.deleteNotification(id),
                object : RxObserver<Any>() {
                    // Any payload that is not null is passed on as is; a null payload skips
                    // success.
                    override fun success(data: Any?) {
                        data ?: return
                        success(data)
                    }

                    override fun error(e: Throwable) {
                        error(e)
                    }

                    override fun finish() {
                        finish()
                    }
                })
        )
    }
}
