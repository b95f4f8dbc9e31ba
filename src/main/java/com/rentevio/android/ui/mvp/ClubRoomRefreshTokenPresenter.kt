/*
 * Asks the shared HTTP data source for a new club room token and reports the outcome through
 * optional callbacks. The one method builds the request observable from the params, pairs it with
 * an RxObserver through DoObserver, and hands the result to the presenter's
 * addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import android.annotation.SuppressLint
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.ClubRoomRefreshTokenParams
import com.rentevio.android.http.response.model.ClubRoomToken
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

/**
 * Silences Android lint's warning about ignored return values for the whole class.
 */
@SuppressLint("CheckResult")
class ClubRoomRefreshTokenPresenter : RxPresenter<ILoadView>() {

    /**
     * 刷新房间 token
     */
    fun clubRoomRefreshToken(params: ClubRoomRefreshTokenParams,
                    success: ((ClubRoomToken?) -> Unit) = {},
                    error: ((Throwable) -> Unit) = {},
                    finish: (() -> Unit) = {}) {

        addCompositeDisposable(
            DoObserver(
                HttpStandard.instance.dataSource.clubRoomRefreshToken(params),
                object : RxObserver<ClubRoomToken>() {
                    // The token arrives as a nullable ClubRoomToken, so callers must handle null.
                    override fun success(data: ClubRoomToken?) {
                        success(data)
                    }

                    override fun error(e: Throwable) {
                        error(e)
                    }

                    override fun finish() {
                        finish()
                    }
                }
            ))
    }
}
