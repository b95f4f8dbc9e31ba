package com.rentevio.android.ui.module.feed.view

import com.rentevio.android.http.response.model.Tag

internal class LoadDataTagsHandler(private val feedListView: FeedListView) : (ArrayList<Tag>?) -> Unit {

    override fun invoke(list: ArrayList<Tag>?) {
        // A null or empty list leaves the tags adapter untouched.
        if (list.isNullOrEmpty()) return
        val size = list.size

        // Pad with empty tags so the last row of the 3-column grid is full
        val div = size % 3
        // Mutates the caller's list: 7 tags gives div 1, so 2 blank Tags are appended, making 9.
        if (div > 0) {
            (0 until 3 - div).forEach { _ ->
                list.add(Tag())
            }
        }
        feedListView.recommendTagsAdapter.setData(list)
    }
}
