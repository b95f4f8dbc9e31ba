/*
 * Presenter that sends room talk-request calls through the shared HttpStandard data source:
 * submitting a request, cancelling one, fetching the profiles tied to an id, and handling a
 * request. Each of the four methods takes the call's stream, wraps it in a DoObserver whose
 * RxObserver hands success, error and finish straight to the caller's lambdas, and registers the
 * result through addCompositeDisposable from RxPresenter. Every callback defaults to a no-op, so
 * callers pass only the ones they need.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.ClubRoomRequestTalkParams
import com.rentevio.android.http.request.gateway.DealClubRoomRequestTalkParams
import com.rentevio.android.http.response.model.ClubRoomRequestTalk
import com.rentevio.android.http.response.model.ClubRoomUserProfile
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

/**
 *  描述：申请连麦的presenter
 */
class ClubRoomRequestTalkPresenter : RxPresenter<ILoadView>() {

    fun clubRoomRequestTalk(
        params: ClubRoomRequestTalkParams,
        success: (info: ClubRoomRequestTalk?) -> Unit = {},
        error: (e: Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        // If the checker refuses, the method returns before any request is built, and none of
        // success, error or finish is invoked, so a caller waiting on finish gets no signal.
        if (!PresenterChecker.getInstance().clubRoomRequestTalk()) {
            return
        }

        // Registering through addCompositeDisposable ties the subscription to the presenter's
        // disposable container instead of leaving it unowned.
        addCompositeDisposable(
            DoObserver(
                HttpStandard.getInstance().dataSource.clubRoomRequestTalk(params),
                object : RxObserver<ClubRoomRequestTalk>() {
                    override fun success(data: ClubRoomRequestTalk?) {
                        // The response is nullable and is passed on unchanged, so the success
                        // lambda must handle null.
                        success.invoke(data)
                    }

                    override fun error(e: Throwable) {
                        error.invoke(e)
                    }

                    override fun finish() {
                        // Finish is forwarded as its own callback; when it fires relative to
                        // success or error is decided by RxObserver.
                        finish.invoke()
                    }
                }
            )
        )
    }

    /**
     * Unlike clubRoomRequestTalk, this call has no PresenterChecker gate and always subscribes.
     */
    fun cancelClubRoomRequestTalk(
        id: String,
        success: (obj: Any?) -> Unit = {},
        error: (e: Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(
            DoObserver(
                HttpStandard.getInstance().dataSource.cancelClubRoomRequestTalk(id),
                object : RxObserver<Any>() {
                    // The response is untyped, so callers get only an optional Any.
                    override fun success(data: Any?) {
                        success.invoke(data)
                    }

                    override fun error(e: Throwable) {
                        error.invoke(e)
                    }

                    override fun finish() {
                        finish.invoke()
                    }
                }
            )
        )
    }

    fun clubRoomRequestTalks(
        id: String,
        success: (list: ArrayList<ClubRoomUserProfile>?) -> Unit = {},
        error: (e: Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(
            DoObserver(
                HttpStandard.getInstance().dataSource.clubRoomRequestTalks(id),
                object : RxObserver<ArrayList<ClubRoomUserProfile>>() {
                    override fun success(data: ArrayList<ClubRoomUserProfile>?) {
                        // The list of ClubRoomUserProfile may be null and is forwarded as
                        // received.
                        success.invoke(data)
                    }

                    override fun error(e: Throwable) {
                        error.invoke(e)
                    }

                    override fun finish() {
                        finish.invoke()
                    }
                }
            )
        )
    }

    //处理连麦申请
    fun dealClubRoomRequestTalk(
        params: DealClubRoomRequestTalkParams,
        success: (obj: Any?) -> Unit = {},
        error: (e: Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        // This call is also ungated, and its untyped result reaches success unchanged.
        addCompositeDisposable(
            DoObserver(
                HttpStandard.getInstance().dataSource.dealClubRoomRequestTalk(params),
                object : RxObserver<Any>() {
                    override fun success(data: Any?) {
                        success.invoke(data)
                    }

                    override fun error(e: Throwable) {
                        error.invoke(e)
                    }

                    override fun finish() {
                        finish.invoke()
                    }
                }
            )
        )
    }

}
