/*
 * Appends each received tag to the shared list. A null list adds nothing, and repeated calls keep
 * adding without removing duplicates.
 */
package com.rentevio.android.ui.module.user.view

import com.rentevio.android.http.response.model.Tag

private class UserProfileTagsCallback(
    private val tags: ArrayList<Tag>
) : (ArrayList<Tag>?) -> Unit {
    override fun invoke(list: ArrayList<Tag>?) {
        tags.addAll(list ?: ArrayList())
    }
}
