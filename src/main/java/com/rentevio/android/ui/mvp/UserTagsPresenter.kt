/*
 * Requests a user's tags and DNA from HttpStandard's data source and passes each outcome to
 * lambdas supplied by the caller, all of which default to no-ops. Each request wraps an anonymous
 * RxObserver whose success, error and finish overrides forward to the matching lambda. The
 * subscription is handed to addCompositeDisposable from RxPresenter.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.data.db.DbUtils
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.Dna
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

import java.util.ArrayList

class UserTagsPresenter : RxPresenter<ILoadView>() {

    /**
     * uid defaults to AppToken's current uid and filter to an empty string, and only that
     * empty-filter case also writes the result to DbUtils.
     */
    fun userTags(
        uid: String = AppToken.instance.uid,
        filter: String = "",
        success: (ArrayList<Tag>?) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(HttpStandard.instance.dataSource.userTags(uid, filter)
            .DoObserver(object : RxObserver<ArrayList<Tag>>() {
                override fun success(data: ArrayList<Tag>?) {
                    // Only the unfiltered tag list is cached locally
                    if (filter.isEmpty()) {
                        DbUtils.instance.saveUserTags(data)
                    }
                    // This runs after the save, so for an unfiltered request the list has already
                    // gone to DbUtils when the caller receives it.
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

    /**
     * Unlike userTags, uid has no default and nothing is stored locally.
     */
    fun userDna(
        uid: String,
        success: (Dna?) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(HttpStandard.instance.dataSource.userDna(uid)
            .DoObserver(object : RxObserver<Dna>() {
                override fun success(data: Dna?) {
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
