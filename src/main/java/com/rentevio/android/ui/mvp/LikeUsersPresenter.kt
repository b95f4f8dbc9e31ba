/*
 * Fetches the users who liked the item named by type_id and type and hands the list to
 * caller-supplied lambdas. The RxObserver is typed to ArrayList<LikeUserProfile>, so the list
 * reaches success without a cast. The observer is wrapped in a DoObserver and registered through
 * addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.LikeUserProfile
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

import java.util.ArrayList

class LikeUsersPresenter : RxPresenter<ILoadView>() {

    /**
     * last_id and count go to likeUsers unchanged, and this method does no checks on them.
     */
    fun likeUsers(type_id: String, type: String, last_id: String,
                  count: Int,
                  success: (data: ArrayList<LikeUserProfile>?) -> Unit = {},
                  error: (throwable: Throwable) -> Unit = {},
                  finish: () -> Unit = {}) {
        addCompositeDisposable(DoObserver(HttpStandard.getInstance().dataSource
                .likeUsers(type_id, type, last_id, count),
                object : RxObserver<ArrayList<LikeUserProfile>>() {
                    // The list is forwarded exactly as received, so a null list reaches the
                    // success lambda as null.
                    override fun success(data: ArrayList<LikeUserProfile>?) {
                        success.invoke(data)
                    }

                    override fun error(e: Throwable) {
                        error.invoke(e)
                    }

                    override fun finish() {
                        finish.invoke()
                    }
                }))
    }

}
