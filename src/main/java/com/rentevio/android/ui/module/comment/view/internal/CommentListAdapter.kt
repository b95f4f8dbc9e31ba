/*
 * Supplies a vlayout adapter whose rows are all CommentMultistageView items under one view type.
 * The multistage data provider is attached when a row view is created, so it must be set before
 * the list builds its views. params is read on each bind and passed with the comment into the
 * row's initViewData.
 */
package com.rentevio.android.ui.module.comment.view.internal

import android.view.View
import android.view.ViewGroup

import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Comment
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import com.rentevio.android.ui.module.comment.view.CommentListView

class CommentListAdapter(layoutHelper: LayoutHelper): BaseAdapter4VLayout<Comment>(layoutHelper) {

    var params = CommentListView.Params()
    var dataProvider4Multistage:CommentMultistageView.DataProvider? = null

    companion object {
        const val VIEW_TYPE = R.id.view_comment
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<Comment> {
        // Views created before dataProvider4Multistage is assigned keep a null provider.
        return ViewHolder(CommentMultistageView(parent.context).also { it.dataProvider = dataProvider4Multistage })
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    inner class ViewHolder(view: View): BaseViewHolder4VLayout<Comment>(view) {
        override fun initViewData(position: Int, comment: Comment) {
            // The type check skips binding if the holder wraps any other view.
            if (itemView is CommentMultistageView) {
                (itemView as CommentMultistageView).initViewData(position, comment, params)
            }
        }
    }
}
