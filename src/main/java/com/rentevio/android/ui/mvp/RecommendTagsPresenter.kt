/*
 * Fetches the recommended tag list through HttpStandard's shared data source and reports the
 * outcome through callbacks. The request is wrapped in a DoObserver with an RxObserver typed to
 * ArrayList<Tag>, and the result is handed to addCompositeDisposable from RxPresenter.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter
import java.util.ArrayList

class RecommendTagsPresenter : RxPresenter<ILoadView>() {
    /**
     * All three callbacks default to no-op lambdas, so callers can pass only the ones they need.
     */
    fun recommendTags(success: (ArrayList<Tag>?) -> Unit = {},
                      error: (Throwable) -> Unit = {},
                      finish: () -> Unit = {}) {
        addCompositeDisposable(DoObserver(HttpStandard.instance.dataSource.recommendTags(), object : RxObserver<ArrayList<Tag>>() {
            override fun success(data: ArrayList<Tag>?) {
                success(data)
            }

            override fun error(e: Throwable) {
                error(e)
            }

            override fun finish() {
                finish()
            }
        }))
    }
}
