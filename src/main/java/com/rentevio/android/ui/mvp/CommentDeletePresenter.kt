/*
 * Deletes a comment identified by its type_id, type and id. On success it broadcasts two EventBus
 * events and then calls the caller's success lambda. Error and finish are forwarded unchanged,
 * with no toast.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.Comment
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import org.greenrobot.eventbus.EventBus

class CommentDeletePresenter : RxPresenter<ILoadView>() {

    fun commentDelete(
        comment: Comment,
        success: (any: Any?) -> Unit = {},
        error: (rx: Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(
            DoObserver(HttpStandard.instance.dataSource.commentDelete(comment.type_id, comment.type, comment.id), object : RxObserver<Any?>() {

                override fun success(data: Any?) {
                    // The count-decrement event carries type_id, while the removal event carries
                    // the whole comment. This mirrors the two events posted after a comment is
                    // created.
                    EventBus.getDefault().post(EventModel(EventCode.RefreshFeedTalkCountCut, comment.type_id))
                    EventBus.getDefault().post(EventModel(EventCode.RefreshRemoveFeedDetailTalk, comment))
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

}
