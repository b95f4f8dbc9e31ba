/*
 * Creates a UserFollowedTagHorizontalListAdapter on a linear layout helper with a 5dp top margin,
 * a 16dp bottom margin and no side margins, converted to pixels on each call.
 */
package com.rentevio.android.ui.module.feed.view

import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.rentevio.android.ui.module.island.view.UserFollowedTagHorizontalListAdapter
import com.rentevio.android.utils.ScreenUtils

internal object UserFollowedTagHorizontalListAdapterFactory : () -> UserFollowedTagHorizontalListAdapter {
    override fun invoke(): UserFollowedTagHorizontalListAdapter {
        return UserFollowedTagHorizontalListAdapter(LinearLayoutHelper().apply {
            setMargin(0, ScreenUtils.dpToPx(5), 0, ScreenUtils.dpToPx(16))
        })
    }
}
