/*
 * Wraps the club notice requests (fetch, create, update, delete and check) for a view of type
 * ILoadView. Each method takes optional success, error and finish callbacks, all defaulting to
 * no-ops. Each method wraps its data-source call in a DoObserver and registers the result through
 * addCompositeDisposable. Fetch and delete broadcast their outcome on the default EventBus as an
 * EventModel keyed by notice id, so other screens can drop or refresh their copy. Create, update
 * and delete also report an analytics event through GrowingIOTrackHelper, each with its own action
 * label.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.exception.ApiException
import com.rentevio.android.http.request.gateway.ClubNoticeParams
import com.rentevio.android.http.request.gateway.UpdateClubNoticeParams
import com.rentevio.android.http.response.model.ClubNotice
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import org.greenrobot.eventbus.EventBus

/**
 * Holds no fields of its own, so calls are independent and can overlap, each with its own
 * callbacks.
 */
class ClubNoticePresenter : RxPresenter<ILoadView>() {

    /**
     * 获取俱乐部通知
     *
     */
    fun clubNotice(
            id: String,
            success: (data: ClubNotice?) -> Unit = {},
            error: (error: Throwable) -> Unit = {},
            finish: () -> Unit = {}
    ) {
        // The id is captured by the observer below, so the same id is used in any delete event
        // that is posted.
        addCompositeDisposable(DoObserver(HttpStandard.instance.dataSource.clubNotice(id),
                object : RxObserver<ClubNotice?>() {
                    override fun success(data: ClubNotice?) {
                        // A null result is taken to mean the notice no longer exists, so
                        // subscribers get DeleteClubNotice with the id; a non-null result is
                        // broadcast as UpdateClubNotice carrying the fresh notice. The event is
                        // posted before the success callback runs.
                        if (data == null) {
                            EventBus.getDefault().post(EventModel(EventCode.DeleteClubNotice,id))
                        } else {
                            EventBus.getDefault().post(EventModel(EventCode.UpdateClubNotice, data))
                        }
                        success(data)
                    }

                    override fun error(e: Throwable) {
                        // 错误码 15017 时按已删除处理
                        if (e is ApiException && e.resultCode == 15017) {
                            EventBus.getDefault().post(EventModel(EventCode.DeleteClubNotice,id))
                        }
                        error(e)
                    }

                    override fun finish() {
                        finish()
                    }
                }))
    }

    /**
     * 创建通知
     *
     */
    fun createClubNotice(
            params: ClubNoticeParams,
            success: (data: ClubNotice?) -> Unit = {},
            error: (error: Throwable) -> Unit = {},
            finish: () -> Unit = {}
    ) {
        addCompositeDisposable(DoObserver(HttpStandard.instance.dataSource.createClubNotice(params),
                object : RxObserver<ClubNotice?>() {
                    override fun success(data: ClubNotice?) {
                        // The notice returned by the server, which may be null, is what gets
                        // tracked here, under the "发布" label.
                        GrowingIOTrackHelper.yuliao_announce_publish_success(data, "发布")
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

    /**
     * 修改通知
     *
     */
    fun updateClubNotice(
            params: UpdateClubNoticeParams,
            clubNotice: ClubNotice,
            success: (data: Any?) -> Unit = {},
            error: (error: Throwable) -> Unit = {},
            finish: () -> Unit = {}
    ) {
        addCompositeDisposable(DoObserver(HttpStandard.instance.dataSource.updateClubNotice(params),
                object : RxObserver<Any?>() {
                    override fun success(data: Any?) {
                        // The update response is untyped, so the notice passed in by the caller is
                        // the one tracked, under the "修改" label.
                        GrowingIOTrackHelper.yuliao_announce_publish_success(clubNotice, "修改")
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

    /**
     * 删除通知
     *
     */
    fun deleteClubNotice(
            id: String,
            clubNotice: ClubNotice,
            success: (data: Any?) -> Unit = {},
            error: (error: Throwable) -> Unit = {},
            finish: () -> Unit = {}
    ) {
        addCompositeDisposable(DoObserver(HttpStandard.instance.dataSource.deleteClubNotice(id),
                object : RxObserver<Any?>() {
                    override fun success(data: Any?) {
                        // Tracking and the event fire only after the server confirms the delete.
                        // The event reuses the DeleteClubNotice code that the fetch path posts, so
                        // listeners treat both cases the same.
                        GrowingIOTrackHelper.yuliao_announce_publish_success(clubNotice, "删除")
                        EventBus.getDefault().post(EventModel(EventCode.DeleteClubNotice,id))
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

    /**
     * 检查通知
     *
     */
    fun clubNoticeCheckNotice(
        id: String,
        success: (data: Boolean?) -> Unit = {},
        error: (error: Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        // Unlike the other methods, this posts no event and tracks nothing. The Boolean result is
        // passed on as received and may be null.
        addCompositeDisposable(DoObserver(HttpStandard.instance.dataSource.clubNoticeCheckNotice(id),
            object : RxObserver<Boolean?>() {
                override fun success(data: Boolean?) {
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
