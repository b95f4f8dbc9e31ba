/*
 * Looks up the comment-container layout of a feed row once, when the holder is built, so binding
 * code can fill it without repeated view searches.
 */
package com.rentevio.android.ui.adapter.feed

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.rentevio.android.R

class FeedComment1ItemViewHolder : RecyclerView.ViewHolder {
    constructor(itemView: View) : super(itemView) {
        detailItemCommentLayout = itemView.findViewById(R.id.detailItemCommentLayout)
    }

    val detailItemCommentLayout: LinearLayout
}
