/*
 * Fetches share URL data for a type and id pair and registers the subscription with this presenter
 * through addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.ShareUrlModel
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class ShareGetConfigPresenter : RxPresenter<ILoadView>() {

    /**
     * The type and id are passed unchanged to shareConfig, and the three callbacks default to
     * no-ops, so any of them can be left out.
     */
    fun shareConfig(
        type: Int, id: String, success: (ShareUrlModel) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(
            HttpStandard.getInstance().dataSource.shareConfig(type, id).DoObserver(
                object : RxObserver<ShareUrlModel>() {

                    override fun success(data: ShareUrlModel?) {
                        // Null responses stop here without calling success.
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
