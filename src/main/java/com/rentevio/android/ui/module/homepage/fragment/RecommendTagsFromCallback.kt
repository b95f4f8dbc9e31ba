/*
 * Stamps each recommended tag with a source label and then forwards the list to the wrapped
 * callback.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.http.response.model.Tag

internal class RecommendTagsFromCallback(
        private val callback: (ArrayList<Tag>?) -> Unit, private val from: String
) : (ArrayList<Tag>?) -> Unit {

    override fun invoke(p1: ArrayList<Tag>?) {
        // Tags are changed in place, and a null list is forwarded as null. For example, from
        // "home" sets from4GIO to "home-" followed by the fixed suffix.
        p1?.forEach { tag ->
            tag.from4GIO = "$from-环岛漫游"
        }
        callback.invoke(p1)
    }
}
