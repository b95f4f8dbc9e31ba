/*
 * Fetches three kinds of island data, each through its own argument-free call on the shared
 * HttpStandard data source. Each method wraps the stream with DoObserver and an RxObserver typed
 * to that call's result, then passes it to the inherited addCompositeDisposable. The three methods
 * keep no state of their own, so they can be called alone or together in any order. Every callback
 * parameter defaults to an empty lambda.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.IslandAlmanac
import com.rentevio.android.http.response.model.IslandHot
import com.rentevio.android.http.response.model.IslandHotAlmanac
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class IslandHotPresenter : RxPresenter<ILoadView>() {

    /**
     * This method and islandHot both deliver nullable ArrayLists, so success may receive null
     * instead of an empty list.
     */
    fun islandHotAlmanac(
        success: (data: ArrayList<IslandHotAlmanac>?) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(
            DoObserver(
                HttpStandard.getInstance().dataSource.islandHotAlmanac(),
                object : RxObserver<ArrayList<IslandHotAlmanac>?>() {
                    override fun success(data: ArrayList<IslandHotAlmanac>?) = success(data)
                    override fun error(e: Throwable) = error(e)
                    override fun finish() = finish()
                }
            )
        )
    }

    fun islandHot(
        success: (data: ArrayList<IslandHot>?) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(
            DoObserver(
                HttpStandard.getInstance().dataSource.islandHot(),
                object : RxObserver<ArrayList<IslandHot>?>() {
                    override fun success(data: ArrayList<IslandHot>?) = success(data)
                    override fun error(e: Throwable) = error(e)
                    override fun finish() = finish()
                }
            )
        )
    }

    /**
     * This method yields one nullable IslandAlmanac rather than a list. The RxObserver type
     * argument must stay in step with what islandAlmanac() returns.
     */
    fun islandAlmanac(
        success: (data: IslandAlmanac?) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(
            DoObserver(
                HttpStandard.getInstance().dataSource.islandAlmanac(),
                object : RxObserver<IslandAlmanac?>() {
                    override fun success(data: IslandAlmanac?) = success(data)
                    override fun error(e: Throwable) = error(e)
                    override fun finish() = finish()
                }
            )
        )
    }
}
