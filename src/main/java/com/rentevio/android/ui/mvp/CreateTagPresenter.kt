/*
 * Creates a Tag from CreateTagParams only when PresenterChecker.instance.createIsland() allows it,
 * then routes the outcome to the success, error and finish lambdas through an RxObserver
 * registered via addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.CreateTagParams
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class CreateTagPresenter : RxPresenter<ILoadView>() {


    fun createTag(createTagParams: CreateTagParams, success: (Tag) -> Unit = {}, error: (Throwable) -> Unit = {}, finish: () -> Unit = {}) {
        // Skip the request and only report completion when creation is not allowed
        if (!PresenterChecker.instance.createIsland()) {
            // On this path callers get only finish, because no request is made and so success and
            // error never fire.
            finish()
            return
        }
        addCompositeDisposable(DoObserver(HttpStandard.instance.getDataSource().createTag(createTagParams), object : RxObserver<Tag>() {
            override fun success(data: Tag?) {
                // A null Tag in the response is ignored, and success is not called.
                data ?: return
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
