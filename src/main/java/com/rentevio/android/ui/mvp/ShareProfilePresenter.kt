/*
 * Loads profile share data for a target from HttpStandard's data source and keeps the resulting
 * subscription in this presenter's disposables through addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.ShareProfile
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class ShareProfilePresenter : RxPresenter<ILoadView>() {

    /**
     * 分享个人
     * @param: target 用户 id
     */
    fun shareProfile(
        target: String,
        success: (ShareProfile) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        // Callbacks that are omitted fall back to empty lambdas, so a caller can react to only one
        // outcome, for example just finish.
        addCompositeDisposable(
            HttpStandard.getInstance().dataSource.shareProfile(target).DoObserver(
                object : RxObserver<ShareProfile>() {

                    override fun success(data: ShareProfile?) {
                        // A null ShareProfile ends this callback before success runs.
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
            ))
    }
}
