/*
 * Subscribes a user to a club notice, cancels that subscription, and loads the notice's subscriber
 * list for an ILoadView. Each method passes a data-source request and an RxObserver to DoObserver,
 * then gives the result to addCompositeDisposable, so this presenter's composite holds the
 * request. The observer forwards success, error and finish to the caller's lambdas, which are
 * no-ops by default. When a subscribe or cancel succeeds, it first records a tracking event for
 * the notice. It then calls the caller's success lambda, and finally calls clubNotice on a new
 * ClubNoticePresenter.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.ClubNoticeSubscribeParams
import com.rentevio.android.http.response.model.ClubNotice
import com.rentevio.android.http.response.model.ClubNoticeSubscribeUsers
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

class ClubNoticeSubscribePresenter : RxPresenter<ILoadView>() {

    /**
     * clubNotice is used only for the tracking event, while the follow-up clubNotice call uses
     * params.id, so both should describe the same notice.
     */
    fun clubNoticeSubscribe(
        params: ClubNoticeSubscribeParams,
        clubNotice: ClubNotice,
        success: ((Any?) -> Unit) = {},
        error: ((Throwable) -> Unit) = {},
        finish: (() -> Unit) = {}
    ) {
        addCompositeDisposable(
            DoObserver(
                HttpStandard.instance.dataSource.clubNoticeSubscribe(params),
                object : RxObserver<Any>() {
                    override fun success(data: Any?) {
                        GrowingIOTrackHelper.yuliao_announce_mark(clubNotice)
                        success.invoke(data)
                        ClubNoticePresenter().clubNotice(params.id)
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

    /**
     * Works like clubNoticeSubscribe, but the request and the follow-up clubNotice call both use
     * the same id.
     */
    fun cancelClubNoticeSubscribe(
        id: String,
        clubNotice: ClubNotice,
        success: ((Any?) -> Unit) = {},
        error: ((Throwable) -> Unit) = {},
        finish: (() -> Unit) = {}
    ) {
        addCompositeDisposable(
            DoObserver(
                HttpStandard.instance.dataSource.cancelClubNoticeSubscribe(id),
                object : RxObserver<Any>() {
                    override fun success(data: Any?) {
                        GrowingIOTrackHelper.yuliao_announce_mark_del(clubNotice)
                        success.invoke(data)
                        ClubNoticePresenter().clubNotice(id)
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

    /**
     * next and count go to the data source unchanged, and count is 50 by default. On success this
     * method records no tracking event and makes no follow-up call, and data may be null.
     */
    fun clubNoticeSubscribeUsers(
        id: String,
        next: String,
        count: Int = 50,
        success: ((ClubNoticeSubscribeUsers?) -> Unit) = {},
        error: ((Throwable) -> Unit) = {},
        finish: (() -> Unit) = {}
    ) {
        addCompositeDisposable(
            DoObserver(
                HttpStandard.instance.dataSource.clubNoticeSubscribeUsers(id, next, count),
                object : RxObserver<ClubNoticeSubscribeUsers>() {
                    override fun success(data: ClubNoticeSubscribeUsers?) {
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
