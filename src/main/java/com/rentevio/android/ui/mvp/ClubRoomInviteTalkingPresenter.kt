/*
 * Wraps two club-room mic-invite requests, both fetched from the shared HttpStandard data source:
 * sending an invite to talk, and dealing with one, which yields a ClubRoomToken. Each call wraps
 * its request in DoObserver with an RxObserver that relays success, error and finish to caller
 * lambdas, and passes the result to addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.ClubRoomDealInviteTalkingParams
import com.rentevio.android.http.request.gateway.ClubRoomInviteTalkingParams
import com.rentevio.android.http.response.model.ClubRoomToken
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

/**
 * 邀请用户开麦
 */
class ClubRoomInviteTalkingPresenter : RxPresenter<ILoadView>() {
    /**
     * All callbacks default to no-op lambdas, so callers pass only the ones they need; the Any?
     * response is not inspected here.
     */
    fun clubRoomInviteTalking(
        params: ClubRoomInviteTalkingParams,
        success: (Any?) -> Unit = {},
        error: (e: Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(DoObserver(
            HttpStandard.getInstance().dataSource.clubRoomInviteTalking(params),
            object : RxObserver<Any?>() {
                override fun success(data: Any?) {
                    // Inside the object, success names the lambda parameter, not this override, so
                    // invoke forwards rather than recursing.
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

    /**
     * Here success receives a nullable ClubRoomToken, passed through unchecked.
     */
    fun dealClubRoomInviteTalking(
        params: ClubRoomDealInviteTalkingParams,
        success: (ClubRoomToken?) -> Unit = {},
        error: (e: Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(DoObserver(
            HttpStandard.getInstance().dataSource.dealClubRoomInviteTalking(params),
            object : RxObserver<ClubRoomToken?>() {
                override fun success(data: ClubRoomToken?) {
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
