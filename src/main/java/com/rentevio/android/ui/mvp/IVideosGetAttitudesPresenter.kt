/*
 * Fetches one page of attitude entries, as a list of Creator, for the item named by id and type,
 * with count and offset selecting the page. DoObserver pairs the server call with an observer,
 * addCompositeDisposable registers the result, and the observer relays success data, errors and
 * completion to the caller's lambdas.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.data.model.Creator
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter
import java.util.ArrayList

class IVideosGetAttitudesPresenter : RxPresenter<ILoadView>() {
    fun getAttitudes(id: String,type: String,count: Int,offset: Int,
                     success: (data: ArrayList<Creator>?) -> Unit = {},
                     error: (e: Throwable) -> Unit = {},
                     finish: () -> Unit = {}) {
        addCompositeDisposable(
                DoObserver(
                        HttpStandard.instance.dataSource.getAttitudes(id,type,count,offset),
                        object : RxObserver<ArrayList<Creator>>() {
                            // The data is nullable, so a success handler must cope with a null
                            // list as well as an empty one.
                            override fun success(data: ArrayList<Creator>?) {
                                success.invoke(data)
                            }

                            override fun error(e: Throwable) {
                                error.invoke(e)
                            }

                            override fun finish() {
                                finish.invoke()
                            }
                        }
                )
        )

    }
}
