/*
 * Turns a loaded danmu list into a successful comment-list response and hands it to the view's
 * callback.
 */
package com.rentevio.android.ui.module.tv.activity

import com.rentevio.android.data.model.IslandTvDanmuModel
import com.rentevio.android.http.response.model.Comment
import com.rentevio.android.ui.module.comment.view.CommentListView
import com.rentevio.android.ui.module.common.EmptyView
import java.util.ArrayList

internal class CommentListSuccessCallback(private val callback: (CommentListView.LoadDataResponse) -> Unit) : ((ArrayList<IslandTvDanmuModel>?) -> Unit) {
    override fun invoke(videos: ArrayList<IslandTvDanmuModel>?) {
        callback(
                CommentListView.LoadDataResponse().also {
                    // A null list gives an empty, non-null comment list; otherwise each model is
                    // mapped through gen2Comment, keeping the order.
                    it.comments = ArrayList<Comment>().also { comments ->
                        videos?.forEach { model ->
                            comments.add(model.gen2Comment)
                        }
                    }
                    it.isSuccess = true
                    // Set on every success, even when the list is not empty.
                    it.emptyParams = EmptyView.Params.genCommentEmpty()
                }
        )
    }
}
