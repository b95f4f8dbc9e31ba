/*
 * Sends a join-room request through the shared HTTP data source and relays its outcome to
 * caller-supplied callbacks. The request goes to DoObserver with an RxObserver whose success,
 * error and finish overrides forward to the matching lambdas, each defaulting to a no-op, and the
 * result is handed to addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.data.utils.TrackingHelper
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.ClubRoomJoinRoomParams
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.http.response.model.ClubRoomToken
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class ClubRoomJoinRoomPresenter : RxPresenter<ILoadView>() {
    fun clubRoomJoinRoom(
            params: ClubRoomJoinRoomParams,
            clubRoom: ClubRoom,
            success: (ClubRoomToken?) -> Unit = {},
            error: (Throwable) -> Unit = {},
            finish: () -> Unit = {}
    ) {
        addCompositeDisposable(
            DoObserver(
                HttpStandard.instance.dataSource.clubRoomJoinRoom(params),
                object : RxObserver<ClubRoomToken>() {
                    // Tracking runs before the caller's success callback and only on success, so a
                    // failed join is not recorded; data may be null and is passed on unchanged.
                    override fun success(data: ClubRoomToken?) {
                        TrackingHelper.clubJoin(clubRoom)
                        success.invoke(data)
                    }

                    override fun error(e: Throwable) {
                        error.invoke(e)
                    }

                    override fun finish() {
                        finish.invoke()
                    }
                })
        )
    }
}
