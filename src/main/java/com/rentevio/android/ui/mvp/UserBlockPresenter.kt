/*
 * Wraps the block-list calls of the shared HTTP data source: fetching a page of blocked users,
 * blocking a user and unblocking one. Each call registers its subscription through
 * addCompositeDisposable. It passes the RxObserver's success, error and finish hooks to the
 * caller's lambdas, which default to no-ops. A null success payload is dropped, so the success
 * lambda never sees null. Block and unblock first ask PresenterChecker, and after success they
 * post a PassportBlockRefresh event carrying the target, with true for a block and false for an
 * unblock.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.UserBlockParams
import com.rentevio.android.http.response.model.UserRelation
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import org.greenrobot.eventbus.EventBus

class UserBlockPresenter : RxPresenter<ILoadView>() {

    /**
     * Pages through the list by last_id and limit; the list reaches success unchanged.
     */
    fun getUserBlocks(uid: String, last_id: String, limit: Int,
                      success: (ArrayList<UserRelation>) -> Unit = {},
                      error: (Throwable) -> Unit = {},
                      finish: () -> Unit = {}) {
        addCompositeDisposable(HttpStandard.getInstance().dataSource.getUserBlocks(uid, last_id, limit)
                DoObserver object : RxObserver<ArrayList<UserRelation>>() {
            override fun success(data: ArrayList<UserRelation>?) {
                data ?: return
                success.invoke(data)
            }

            override fun error(e: Throwable) {
                error.invoke(e)
            }

            override fun finish() {
                finish.invoke()
            }
        })
    }

    fun userBlock(userBlockParams: UserBlockParams,
                  success: (Any) -> Unit = {},
                  error: (Throwable) -> Unit = {},
                  finish: () -> Unit = {}) {
        // When the check returns false, the method returns before any request is made, so none of
        // success, error or finish runs.
        if (!PresenterChecker.getInstance().blacklist()) {
            return
        }
        addCompositeDisposable(HttpStandard.getInstance().dataSource.userBlock(userBlockParams)
                DoObserver object : RxObserver<Any>() {
            override fun success(data: Any?) {
                data ?: return
                success.invoke(data)
                // The event is posted only after the caller's success lambda returns, and never
                // when data is null.
                EventBus.getDefault().post(
                        EventModel(EventCode.PassportBlockRefresh, userBlockParams.target, true))
            }

            override fun error(e: Throwable) {
                error.invoke(e)
            }

            override fun finish() {
                finish.invoke()
            }
        })
    }

    fun userUnBlock(target: String,
                    success: (Any) -> Unit = {},
                    error: (Throwable) -> Unit = {},
                    finish: () -> Unit = {}) {
        if (!PresenterChecker.getInstance().blacklist()) {
            return
        }
        addCompositeDisposable(HttpStandard.getInstance().dataSource.userUnBlock(target)
                DoObserver object : RxObserver<Any>() {
            override fun success(data: Any?) {
                data ?: return
                success.invoke(data)
                // This is the same event as a block, with false so that listeners can tell an
                // unblock from a block.
                EventBus.getDefault().post(
                        EventModel(EventCode.PassportBlockRefresh, target, false))
            }

            override fun error(e: Throwable) {
                error.invoke(e)
            }

            override fun finish() {
                finish.invoke()
            }
        })
    }

}
