/*
 * Sends tag follow and unfollow requests through the shared data source. Each request is first
 * gated by a PresenterChecker check and tracked with GrowingIOTrackHelper. The subscription is
 * registered with the presenter's composite disposable through DoObserver, and results go back
 * through caller-supplied callbacks that default to no-ops. On a non-null response, a
 * TagFollowChange event is posted on the default EventBus for each affected tag id, carrying true
 * for follow and false for unfollow.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.TagFollowParams
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import org.greenrobot.eventbus.EventBus

/**
 * 标签关注相关
 */
class TagFollowPresenter : RxPresenter<ILoadView>() {
    fun tagFollow(
        tagFollowParams: TagFollowParams,
        tags: ArrayList<Tag>,// 用于登岛追踪
        loginIslandFrom: String,// 用于登岛追踪
        success: (Any) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        // If the check fails, the method returns before tracking or requesting, so none of the
        // callbacks, finish included, is invoked.
        if (!PresenterChecker.getInstance().joinIsland()) return
        tags.forEach {
            GrowingIOTrackHelper.loginIsland(it, loginIslandFrom)
        }
        addCompositeDisposable(
            DoObserver(
                HttpStandard.getInstance().dataSource.tagFollow(tagFollowParams),
                object : RxObserver<Any>() {
                    override fun success(data: Any?) {
                        // A null body skips both the success callback and the change events.
                        data ?: return
                        success.invoke(data)
                        // Events come from tagFollowParams.tagIds, not from the tags list used for
                        // tracking, so following two ids posts two events, each with true.
                        tagFollowParams.tagIds.forEach {
                            EventBus.getDefault().post(EventModel(EventCode.TagFollowChange, it, true))
                        }
                    }

                    override fun error(e: Throwable) = error.invoke(e)

                    override fun finish() = finish.invoke()
                })
        )
    }

    fun tagUnFollow(
        tagId: String,
        success: (Any) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        // The same early return as in tagFollow: when leaveIsland() is false, nothing is tracked
        // or sent.
        if (!PresenterChecker.getInstance().leaveIsland()) return
        GrowingIOTrackHelper.leaveIsland()
        addCompositeDisposable(
            DoObserver(
                HttpStandard.getInstance().dataSource.tagUnFollow(tagId),
                object : RxObserver<Any>() {
                    override fun success(data: Any?) {
                        data ?: return
                        success.invoke(data)
                        EventBus.getDefault().post(EventModel(EventCode.TagFollowChange, tagId, false))
                    }

                    override fun error(e: Throwable) = error.invoke(e)

                    override fun finish() = finish.invoke()
                })
        )
    }
}
