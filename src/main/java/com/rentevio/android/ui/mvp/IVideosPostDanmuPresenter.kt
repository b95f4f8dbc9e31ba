/*
 * Posts a danmu comment or reply on a TV feed. It checks the feed id, records an analytics event
 * and sends the request through the shared data source. On the response it posts EventBus events,
 * shows toasts and then calls the caller's lambdas. The wrapped request is registered through
 * addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.data.model.IslandTvDanmuModel
import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.exception.ApiException
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.utils.ToastUtil
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import org.greenrobot.eventbus.EventBus

class IVideosPostDanmuPresenter : RxPresenter<ILoadView>() {

    fun postDanmu(
            groupsId: String,
            parent_id: String?,
            content: String,
            play_time:Int,
            feed:IslandTvFeedModel,
            success: (model: IslandTvDanmuModel?) -> Unit = {},
            error: (e: Throwable) -> Unit = {},
            finish: () -> Unit = {}) {
        // If the feed id is null or empty, the method stops here: nothing is tracked or sent, and
        // no callback runs, not even finish.
        if (feed.id.isNullOrEmpty()){
            return
        }
        // Tracking runs before the request, so the event is recorded even when sending fails. A
        // null or empty parent_id marks a new comment on the TV; any other value marks a reply.
        GrowingIOTrackHelper.ivideoComment(feed,
                if (parent_id.isNullOrEmpty()){
                    "评论TV"
                }else{
                    "回复评论"
                },content)
        addCompositeDisposable(
                DoObserver(
                        HttpStandard.instance
                                .getDataSource()
                                .postDanmu(
                                        video_id = feed.id,
                                        parent_id = parent_id,
                                        content = content,
                                        play_time = play_time
                                ),object :RxObserver<IslandTvDanmuModel>(){
                    override fun success(data: IslandTvDanmuModel?) {
                        // Both events are posted only for a non-null model. The first carries
                        // feed.id so that count listeners can add one, and the second carries
                        // model.gen2Comment.
                        data?.let{ model->
                            EventBus.getDefault()
                                    .post(EventModel(EventCode.RefreshFeedTalkCountAdd, feed.id))

                            EventBus.getDefault()
                                    .post(EventModel(EventCode.FeedDetailSendtalkSuccess,model.gen2Comment))

                        }
                        //此处做toast提示已经做过，不用业务重复处理。
                        ToastUtil.toast("发送成功")
                        success.invoke(data)
                    }

                    override fun error(e: Throwable) {
                        // Only an ApiException gets a toast, built from its message and
                        // resultCode; other errors reach the callback with no toast.
                        if (e is ApiException){
                            ToastUtil.errorToast(e.message,e.resultCode)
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
