/*
 * Fetches club room data from the shared HttpStandard data source and hands each outcome to
 * lambdas supplied by the caller. Every public method follows one path: it asks dataSource for a
 * request and pairs it in DoObserver with an anonymous RxObserver. That observer's success, error
 * and finish overrides only invoke the matching lambda, and the DoObserver result is passed to
 * addCompositeDisposable from RxPresenter. The presenter declares no fields of its own, so none of
 * its methods depends on another having been called first.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.ClubRecommends
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.http.response.model.ClubRooms
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter
import java.util.ArrayList

class ClubRoomsPresenter : RxPresenter<ILoadView>() {
    /**
     * Each lambda defaults to a no-op, so a caller may pass only the callbacks it cares about; the
     * list given to success is nullable and is forwarded unchanged, so callers must handle null
     * themselves.
     */
    fun clubRecommendRooms(
        success: (ArrayList<ClubRoom>?) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        // The DoObserver result goes to addCompositeDisposable, inherited from RxPresenter; each
        // of the five methods registers its request the same way.
        addCompositeDisposable(
            DoObserver(HttpStandard.instance.dataSource.clubRecommendRooms(),
                object : RxObserver<ArrayList<ClubRoom>>() {
                    override fun success(data: ArrayList<ClubRoom>?) {
                        success.invoke(data)
                    }

                    override fun error(e: Throwable) {
                        error.invoke(e)
                    }

                    override fun finish() {
                        finish.invoke()
                    }
                })
        )
    }

    /**
     * Same pattern as clubRecommendRooms but typed to ClubRooms; no caller arguments reach the
     * data source call.
     */
    fun clubRooms(
        success: (ClubRooms?) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(
            DoObserver(HttpStandard.instance.dataSource.clubRooms(),
                object : RxObserver<ClubRooms>() {
                    override fun success(data: ClubRooms?) {
                        success.invoke(data)
                    }

                    override fun error(e: Throwable) {
                        error.invoke(e)
                    }

                    override fun finish() {
                        finish.invoke()
                    }
                })
        )
    }

    /**
     * Forwards a nullable ClubRecommends unchanged; this is the only method here whose result is
     * neither a room list nor ClubRooms.
     */
    fun clubRecommends(
        success: (ClubRecommends?) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(
            DoObserver(HttpStandard.instance.dataSource.clubRecommends(),
                object : RxObserver<ClubRecommends>() {
                    override fun success(data: ClubRecommends?) {
                        success.invoke(data)
                    }

                    override fun error(e: Throwable) {
                        error.invoke(e)
                    }

                    override fun finish() {
                        finish.invoke()
                    }
                })
        )
    }
    /**
     * Passes no arguments to the data source, unlike clubTagRooms, even though both report
     * ClubRooms.
     */
    fun clubTimelineRooms(
        success: (ClubRooms?) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(
                DoObserver(HttpStandard.instance.dataSource.clubTimelineRooms(),
                        object : RxObserver<ClubRooms>() {
                            override fun success(data: ClubRooms?) {
                                success.invoke(data)
                            }

                            override fun error(e: Throwable) {
                                error.invoke(e)
                            }

                            override fun finish() {
                                finish.invoke()
                            }
                        })
        )
    }

    /**
     * tag and next reach dataSource.clubTagRooms unchanged and in that order; no check is made
     * here for empty strings.
     */
    fun clubTagRooms(
            tag: String,
            next: String,
            success: (ClubRooms?) -> Unit = {},
            error: (Throwable) -> Unit = {},
            finish: () -> Unit = {}
    ) {
        addCompositeDisposable(
                DoObserver(HttpStandard.instance.dataSource.clubTagRooms(tag, next),
                        object : RxObserver<ClubRooms>() {
                            override fun success(data: ClubRooms?) {
                                success.invoke(data)
                            }

                            override fun error(e: Throwable) {
                                error.invoke(e)
                            }

                            // finish carries no data, so a caller that needs to know whether
                            // success or error ran must record that in its own lambdas.
                            override fun finish() {
                                finish.invoke()
                            }
                        })
        )
    }

}
