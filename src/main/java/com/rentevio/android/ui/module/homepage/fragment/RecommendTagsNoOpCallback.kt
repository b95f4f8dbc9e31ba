/*
 * Recommended-tags callback that ignores every result.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.http.response.model.Tag

internal object RecommendTagsNoOpCallback : (ArrayList<Tag>?) -> Unit {

    override fun invoke(p1: ArrayList<Tag>?) {
    }
}
