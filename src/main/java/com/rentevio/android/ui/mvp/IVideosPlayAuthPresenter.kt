/*
 * Requests playback authorization for a video id from the shared data source and returns the
 * PlayAuth result through the caller's success callback. The subscription stays with the presenter
 * through addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.PlayAuth
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class IVideosPlayAuthPresenter : RxPresenter<ILoadView>() {

    fun playAuth(vid: String, success: (PlayAuth) -> Unit = {}, error: (Throwable) -> Unit = {}, finish: () -> Unit = {}) {
        addCompositeDisposable(
                HttpStandard.instance.dataSource.playAuth(vid).DoObserver(object : RxObserver<PlayAuth>() {
                    override fun success(data: PlayAuth?) {
                        // A null PlayAuth is discarded here, so success never receives a null
                        // value.
                        data ?: return
                        success.invoke(data)
                    }

                    override fun error(e: Throwable) {
                        error.invoke(e)
                    }

                    override fun finish() {
                        // The explicit invoke calls the finish parameter passed to playAuth, not
                        // this override.
                        finish.invoke()
                    }
                })
        )
    }
}
