/*
 * Searches tags by name and filter and delivers the matching list through callbacks. The request
 * comes from HttpStandard's shared data source and is wrapped in a DoObserver with an RxObserver
 * typed to ArrayList<Tag>. The resulting subscription is registered through
 * addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter
import java.util.ArrayList

class SearchTagsPresenter : RxPresenter<ILoadView>() {
    /**
     * The arguments name, filter, lastId and count are forwarded unchanged, and count is 20 when
     * omitted.
     */
    fun searchTags(name: String, filter: String, lastId: String, count: Int = 20,
                   success: (ArrayList<Tag>?) -> Unit = {},
                   error: (Throwable) -> Unit = {},
                   finish: () -> Unit = {}) {
        addCompositeDisposable(DoObserver(HttpStandard.instance.dataSource.searchTags(name, filter, lastId, count), object : RxObserver<ArrayList<Tag>>() {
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
