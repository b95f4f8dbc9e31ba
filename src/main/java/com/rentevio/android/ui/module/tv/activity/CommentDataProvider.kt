/*
 * Connects the comment list view to the play activity: loading goes to the activity's
 * getCommentList along with the view's callback, and deletion goes through the activity's
 * danmu-delete presenter.
 */
package com.rentevio.android.ui.module.tv.activity

import com.rentevio.android.http.response.model.Comment
import com.rentevio.android.ui.module.comment.view.CommentListView

class CommentDataProvider(private val activity: TVPlayActivity) : CommentListView.DataProvider() {
    override fun loadData(params: CommentListView.Params, callback: (CommentListView.LoadDataResponse) -> Unit) {
        activity.getCommentList(params, callback)
    }

    override fun deleteComment(comment: Comment) {
        // The delete result goes to DeleteCommentCallback, which ignores it, so nothing here
        // changes the shown list.
        activity.iVideosDeleteDanmuPresenter.deleteDanmu(comment, DeleteCommentCallback)
    }
}
