/*
 * Turns any failure of a recommended-tags request into a null result on the wrapped callback. The
 * Throwable itself is dropped.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.http.response.model.Tag

internal class RecommendTagsErrorCallback(
        private val callback: (ArrayList<Tag>?) -> Unit
) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        callback.invoke(null)
    }
}
