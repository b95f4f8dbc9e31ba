/*
 * Sends a leave-room request through the shared HTTP data source and forwards its result to caller
 * lambdas. Because tracking is called before the request rather than in the success path, a leave
 * is recorded even when the request fails.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.data.utils.TrackingHelper
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.ClubRoomLeaveRoomParams
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class ClubRoomLeaveRoomPresenter : RxPresenter<ILoadView>() {
    fun clubRoomLeaveRoom(
        params: ClubRoomLeaveRoomParams,
        clubRoom: ClubRoom?,
        success: (Any?) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        // Leaving is tracked before the request is sent
        TrackingHelper.clubLeave(clubRoom)
        addCompositeDisposable(
            DoObserver(
                HttpStandard.instance.dataSource.clubRoomLeaveRoom(params),
                object : RxObserver<Any>() {
                    // data is forwarded unchanged and may be null.
                    override fun success(data: Any?) {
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
