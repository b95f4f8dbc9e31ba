/*
 * Supplies a user-tags view from the home page fragment. The user's tags and recommended tags are
 * fetched through the fragment, while user recommendations always come back empty.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.module.island.view.UserTagsView

class HomePageUserTagsDataProvider(private val fragment: HomePageFragment) : UserTagsView.DataProvider() {

    override fun recommendUsers(callback: (ArrayList<UserProfile>?) -> Unit) {
        // Answers null at once without any request, so the view receives no recommended users from
        // this provider.
        callback(null)
    }

    override fun userTags(from: String, callback: (ArrayList<Tag>?) -> Unit) {
        fragment.userTags(from = from, callback = callback)
    }

    override fun recommendTags(from: String, callback: (ArrayList<Tag>?) -> Unit) {
        fragment.recommendTags(from = from, callback = callback)
    }
}
