/*
 * Requests club-room share data for an id from the HttpStandard data source and registers the
 * resulting subscription through addCompositeDisposable, so it is held with this presenter's other
 * disposables. Each callback defaults to an empty lambda, which lets callers pass only the ones
 * they need.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.ShareClubRoom
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class ShareClubRoomPresenter : RxPresenter<ILoadView>() {

    fun shareClub(
        id: String,
        success: (ShareClubRoom) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(
            HttpStandard.getInstance().dataSource.shareClub(id).DoObserver(
                object : RxObserver<ShareClubRoom>() {

                    override fun success(data: ShareClubRoom?) {
                        // A null payload returns here, so success gets no call for it.
                        data ?: return
                        success(data)
                    }

                    override fun error(e: Throwable) {
                        error(e)
                    }

                    override fun finish() {
                        finish()
                    }
                }
            )
        )
    }

}
