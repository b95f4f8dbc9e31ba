/*
 * Creates a comment and, when a feed or club notice is given, runs tracking first. On success it
 * posts EventBus events, shows a toast and calls back. If a feed is given but fails the
 * PresenterChecker gate or has no id, the call ends with finish alone and sends no request. On
 * error, only an ApiException shows a toast before the caller's error lambda runs.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.data.utils.TrackingHelper
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.exception.ApiException
import com.rentevio.android.http.request.gateway.CommentCreateParams
import com.rentevio.android.http.response.model.ClubNotice
import com.rentevio.android.http.response.model.Comment
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.utils.ToastUtil
import com.rentevio.android.utils.island.NotificationManage
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import org.greenrobot.eventbus.EventBus

class CommentCreatePresenter : RxPresenter<ILoadView>() {

    fun commentCreate(
        params: CommentCreateParams,
        feed: Feed? = null,
        tvFeed: IslandTvFeedModel? = null,
        clubNotice: ClubNotice? = null,
        success: (comment: Comment?) -> Unit = {},
        error: (rx: Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        feed?.let {
            if (!PresenterChecker.instance.createComment()) {
                // Calling finish on this early return lets the caller's cleanup run, even though
                // neither success nor error is invoked.
                finish()
                return
            }
            if (feed.id.isNullOrEmpty()) {
                finish()
                return
            }
            TrackingHelper.feedComment(feed)
            // The tracked action label depends on parent_id: a null or empty parent_id marks a
            // top-level comment, otherwise a reply.
            GrowingIOTrackHelper.feedComment(feed, if (params.parent_id.isNullOrEmpty()) "评论feed" else "回复评论", params.text, params.at_users)
        }
        clubNotice?.let {
            // This uses the same parent_id rule as the feed branch. A call that passes both feed
            // and clubNotice tracks both.
            GrowingIOTrackHelper.yuliao_announce_comment(clubNotice, if (params.parent_id.isNullOrEmpty()) "评论通告" else "回复评论", params.text, params.at_users)
        }

        addCompositeDisposable(
            DoObserver(HttpStandard.instance.dataSource.commentCreate(params), object : RxObserver<Comment?>() {

                override fun success(data: Comment?) {
                    NotificationManage.todayNotification(IslandApplication.instance, 2)
                    // Events are posted only for a non-null comment. The count-increment event
                    // carries params.type_id, and the detail event carries the comment itself. The
                    // toast and the success callback run even when data is null.
                    data?.let {
                        EventBus.getDefault().post(EventModel(EventCode.RefreshFeedTalkCountAdd, params.type_id))
                        EventBus.getDefault().post(EventModel(EventCode.FeedDetailSendtalkSuccess, data))
                    }
                    ToastUtil.toast("发送成功")
                    success.invoke(data)
                }

                override fun error(e: Throwable) {
                    // Only ApiException shows a toast with its result code; every error is
                    // passed on to the caller.
                    if (e is ApiException) {
                        ToastUtil.errorToast(e.message, e.resultCode)
                    }
                    error.invoke(e)
                }

                override fun finish() {
                    finish.invoke()
                }

            })
        )
    }

}
