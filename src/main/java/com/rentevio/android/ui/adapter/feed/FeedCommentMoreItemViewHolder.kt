/*
 * Caches the count label of a feed row once at construction, so binding code can update its text
 * without repeated view lookups.
 */
package com.rentevio.android.ui.adapter.feed

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rentevio.android.R

class FeedCommentMoreItemViewHolder : RecyclerView.ViewHolder {

    val countText: TextView

    constructor(itemView: View) : super(itemView) {
        countText = itemView.findViewById(R.id.countText)
    }
}
