/*
 * Adapts any throwable into the followed-tags callback by passing null and dropping the error.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.http.response.model.Tag

class UserTagsErrorCallback(private val callback:(followedTags: ArrayList<Tag>?) -> Unit) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        callback(null)
    }
}
