/*
 * Fetches a page of comments for type_id and type, optionally narrowed by group_id, and passes the
 * list to caller-supplied lambdas through an RxObserver registered via addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.Comment
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

import java.util.ArrayList

class CommentsPresenter : RxPresenter<ILoadView>() {


    /**
     * last_id and count are passed unchanged to comments(); omitting group_id sends an empty
     * string.
     */
    fun comments(type_id: String, type: String, group_id:String = "",last_id: String, count: Int, success: (ArrayList<Comment>) -> Unit = {}, error: (Throwable) -> Unit = {}, finish: () -> Unit = {}) {
        addCompositeDisposable(DoObserver(HttpStandard.instance.getDataSource().comments(type_id, type, group_id, last_id, count), object : RxObserver<ArrayList<Comment>>() {
            override fun success(data: ArrayList<Comment>?) {
                // A null list skips success; an empty list still reaches it.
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
