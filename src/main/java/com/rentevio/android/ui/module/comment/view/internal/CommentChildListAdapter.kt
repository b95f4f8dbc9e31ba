/*
 * Adapter for a vlayout list of child comments in which every row has the same view type. Each row
 * is a CommentChildView built in code, given dataProvider4Child when it is created, and filled by
 * its own initViewData with the shared params.
 */
package com.rentevio.android.ui.module.comment.view.internal

import android.view.View
import android.view.ViewGroup

import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Comment
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import com.rentevio.android.ui.module.comment.view.CommentChildListView

class CommentChildListAdapter(layoutHelper: LayoutHelper) : BaseAdapter4VLayout<Comment>(layoutHelper) {
    var params = CommentChildListView.Params()
    /**
     * Read only in onCreateViewHolder, so it must be set before rows are created; changing it
     * later does not reach views that already exist.
     */
    var dataProvider4Child :CommentChildView.DataProvider? = null

    inner class ViewHolder(view: View) : BaseViewHolder4VLayout<Comment>(view) {
        override fun initViewData(position: Int, comment: Comment) {
            if(itemView is CommentChildView) {
                (itemView as CommentChildView).initViewData(position, comment, params)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<Comment> {
        val view = CommentChildView(parent.context)
        view.dataProvider = dataProvider4Child
        return ViewHolder(view)
    }

    companion object {
        const val VIEW_TYPE: Int = R.id.view_comment_child
    }
}
