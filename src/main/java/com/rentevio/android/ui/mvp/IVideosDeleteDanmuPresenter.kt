/*
 * Deletes a danmu comment through the HttpStandard data source. On success it posts two EventBus
 * events before the caller's success lambda runs, and it forwards failure and completion as in the
 * sibling presenters.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.Comment
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import org.greenrobot.eventbus.EventBus

public class IVideosDeleteDanmuPresenter : RxPresenter<ILoadView>() {
    fun deleteDanmu(
            comment: Comment,
            success: (Any?) -> Unit = {},
            error: (Throwable) -> Unit = {},
            finish: () -> Unit = {}
    ) {
        addCompositeDisposable(DoObserver(
            HttpStandard.getInstance().dataSource.deleteDanmu(
                comment.id
            ), object : RxObserver<Any>() {
            //成功后执行的方法
            override fun success(data: Any?) {
                // These posts run only on success and before success.invoke. Subscribers get the
                // count cut, keyed by type_id, and the removal, which carries the whole Comment,
                // even when the caller passed no success handler.
                EventBus.getDefault().post(EventModel(EventCode.RefreshFeedTalkCountCut,comment.type_id))
                EventBus.getDefault().post(EventModel(EventCode.RefreshRemoveFeedDetailTalk,comment))
                success.invoke(data)
            }

            //失败执行的方法
            override fun error(e: Throwable) {
                error.invoke(e)
            }

            //执行完毕后执行的方法
            override fun finish() {
                finish.invoke()
            }
        })
        )
    }
}
