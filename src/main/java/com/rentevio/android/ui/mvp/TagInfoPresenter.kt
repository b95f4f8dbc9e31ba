/*
 * Fetches one tag's details by id and passes the Tag to the success callback, with the request
 * tied to the presenter's disposables.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class TagInfoPresenter : RxPresenter<ILoadView>() {
    fun tagInfo(
        tagId: String,
        success: (Tag) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(
            DoObserver(
                HttpStandard.getInstance().dataSource.tagInfo(tagId),
                object : RxObserver<Tag>() {
                    // A null Tag returns early, so success never receives null, while error and
                    // finish pass straight through.
                    override fun success(data: Tag?) { success.invoke(data ?: return) }
                    override fun error(e: Throwable) = error.invoke(e)
                    override fun finish() = finish.invoke()
                })
        )
    }
}
