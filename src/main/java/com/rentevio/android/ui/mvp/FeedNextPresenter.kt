/*
 * Loads a list of Feed items for an id and a count through the data source's feedNext. It builds
 * the RxObserver and registers the DoObserver result with addCompositeDisposable, as the other
 * feed presenters do.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter
import java.util.ArrayList

class FeedNextPresenter : RxPresenter<ILoadView>() {
    /**
     * The id and count are passed unchanged to feedNext. The list handed to success is typed
     * nullable, so callers must handle null as well as an empty list.
     */
    fun feedNext(
        id: String,
        count: Int,
        success: (data: ArrayList<Feed>?) -> Unit = {},
        error: (e: Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(DoObserver(
            HttpStandard.instance.getDataSource().feedNext(id, count),
            object : RxObserver<ArrayList<Feed>>() {
                override fun success(data: ArrayList<Feed>?) {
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
