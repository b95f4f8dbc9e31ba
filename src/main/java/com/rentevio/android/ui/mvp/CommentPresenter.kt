/*
 * Requests one Comment by type_id, type and comment_id and relays the outcome to the caller's
 * lambdas through an RxObserver registered via addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.Comment
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class CommentPresenter : RxPresenter<ILoadView>() {


    fun comment(type_id: String, type: String, comment_id: String, success: (Comment) -> Unit = {}, error: (Throwable) -> Unit = {}, finish: () -> Unit = {}) {
        addCompositeDisposable(DoObserver(HttpStandard.instance.getDataSource().comment(type_id, type, comment_id), object : RxObserver<Comment>() {
            override fun success(data: Comment?) {
                // A null payload is dropped without calling success.
                data ?: return
                success(data)
            }

            override fun error(e: Throwable) {
                error(e)
            }

            override fun finish() {
                // Calls the finish parameter, not this override, because Kotlin resolves local
                // names before implicit-receiver members.
                finish()
            }
        }))
    }

}
