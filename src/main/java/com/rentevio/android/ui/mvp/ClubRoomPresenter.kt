/*
 * Wraps the club room gateway calls for the UI. Each method takes a request from
 * HttpStandard.instance.dataSource, pairs it with an anonymous RxObserver inside DoObserver and
 * passes the result to addCompositeDisposable from RxPresenter. The success, error and finish
 * callbacks default to empty lambdas, so callers supply only those they need. Fetching a room and
 * the general update also post an EventCode.UpdateClubRoom event on the default EventBus; the
 * other writes only forward to the callbacks.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.CreateClubRoomParams
import com.rentevio.android.http.request.gateway.UpdateClubRoomBackgroundParams
import com.rentevio.android.http.request.gateway.UpdateClubRoomBotTaskParams
import com.rentevio.android.http.request.gateway.UpdateClubRoomExtScoreParams
import com.rentevio.android.http.request.gateway.UpdateClubRoomParams
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.http.response.model.CreateClubRoom
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import org.greenrobot.eventbus.EventBus

/**
 * The ILoadView type argument is never used in this class's own code; every result goes back to
 * callers through the lambdas they pass in.
 */
class ClubRoomPresenter: RxPresenter<ILoadView>() {

    /**
     * Loads one room by id. A non-null ClubRoom is broadcast first and then handed to success,
     * while a null response skips the broadcast but still reaches success as null.
     */
    fun clubRoom(id: String,
        success: ((ClubRoom?) -> Unit) = {},
        error: ((th: Throwable) -> Unit) = {},
        finish: (() -> Unit) = {}) {
        addCompositeDisposable(DoObserver(HttpStandard.instance.dataSource.clubRoom(id),
            object : RxObserver<ClubRoom?>(){
                override fun success(data: ClubRoom?) {
                    data?.let {
                        // Posting before success.invoke means EventBus subscribers get the room
                        // before the caller's own success lambda runs.
                        EventBus.getDefault().post(EventModel(EventCode.UpdateClubRoom, data))
                    }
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
     * Creates a room and returns the CreateClubRoom from the response, with fields filled from the
     * request.
     */
    fun createClubRoom(params: CreateClubRoomParams,
        success: ((CreateClubRoom?) -> Unit) = {},
        error: ((th: Throwable) -> Unit) = {},
        finish: (() -> Unit) = {}) {
        addCompositeDisposable(DoObserver(HttpStandard.instance.dataSource.createClubRoom(params),
            object : RxObserver<CreateClubRoom?>(){
                override fun success(data: CreateClubRoom?) {
                    // name and intro on the returned object are overwritten with the values sent
                    // in params, whatever the response held. If the response is null, nothing is
                    // copied and success gets null.
                    data?.let {
                        data.name = params.name
                        data.intro = params.intro
                    }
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
     * Sends a general room update. On success it posts the same UpdateClubRoom code as clubRoom,
     * but the payload is the UpdateClubRoomParams rather than a ClubRoom.
     */
    fun updateClubRoom(params: UpdateClubRoomParams,
        success: ((Any?) -> Unit) = {},
        error: ((th: Throwable) -> Unit) = {},
        finish: (() -> Unit) = {}) {
        addCompositeDisposable(
            DoObserver(HttpStandard.instance.dataSource.updateClubRoom(params),
            object : RxObserver<Any?>(){
                override fun success(data: Any?) {
                    // Unlike clubRoom, the caller's success lambda runs before the event is
                    // posted. Subscribers to UpdateClubRoom may receive either payload type and
                    // must check which one arrived.
                    success.invoke(data)
                    EventBus.getDefault().post(EventModel(EventCode.UpdateClubRoom, params))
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
     * Changes only the room background. No event is posted, so screens that listen for
     * UpdateClubRoom are not told of this change.
     */
    fun updateClubRoomBackground(params: UpdateClubRoomBackgroundParams,
        success: ((Any?) -> Unit) = {},
        error: ((th: Throwable) -> Unit) = {},
        finish: (() -> Unit) = {}) {
        addCompositeDisposable(
            DoObserver(HttpStandard.instance.dataSource.updateClubRoomBackground(params),
            object : RxObserver<Any?>(){
                override fun success(data: Any?) {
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
     * Updates the room's ExtScore value. No broadcast follows, and the response is passed to
     * success untouched as Any?.
     */
    fun updateClubRoomExtScore(params: UpdateClubRoomExtScoreParams,
        success: ((Any?) -> Unit) = {},
        error: ((th: Throwable) -> Unit) = {},
        finish: (() -> Unit) = {}) {
        addCompositeDisposable(
            DoObserver(HttpStandard.instance.dataSource.updateClubRoomExtScore(params),
            object : RxObserver<Any?>(){
                override fun success(data: Any?) {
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
     * Updates the room's bot task, forwarding each outcome to the matching callback without
     * posting an event.
     */
    fun updateClubRoomBotTask(params: UpdateClubRoomBotTaskParams,
        success: ((Any?) -> Unit) = {},
        error: ((th: Throwable) -> Unit) = {},
        finish: (() -> Unit) = {}) {
        addCompositeDisposable(
            DoObserver(HttpStandard.instance.dataSource.updateClubRoomBotTask(params),
            object : RxObserver<Any?>(){
                override fun success(data: Any?) {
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
     * Deletes the room with the given id. No event is posted, so callers must update any list that
     * still shows the room.
     */
    fun deleteClubRoom(id: String,
        success: ((Any?) -> Unit) = {},
        error: ((th: Throwable) -> Unit) = {},
        finish: (() -> Unit) = {}) {
        addCompositeDisposable(
            DoObserver(HttpStandard.instance.dataSource.deleteClubRoom(id),
            object : RxObserver<Any?>(){
                override fun success(data: Any?) {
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
