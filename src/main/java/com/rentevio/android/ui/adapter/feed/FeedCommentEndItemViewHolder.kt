/*
 * Holds the closing row of a feed comment list; it caches no child views.
 */
package com.rentevio.android.ui.adapter.feed

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class FeedCommentEndItemViewHolder : RecyclerView.ViewHolder {
    constructor(itemView: View) : super(itemView) {

    }
}
