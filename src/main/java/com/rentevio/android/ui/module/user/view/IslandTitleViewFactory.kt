/*
 * Builds a UserViewIslandTitleView whose tag clicks drive the UserView's first page. A click jumps
 * the pager to page 0 without animation and gives the FeedListView there the clicked tag and a
 * dataUUID derived from the tag name. It then reports a page change.
 */
package com.rentevio.android.ui.module.user.view

import android.content.Context
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.extensions.md5Hex
import com.rentevio.android.ui.module.feed.view.FeedListView
import com.rentevio.android.ui.module.user.view.internal.userview.UserViewIslandTitleView
import com.rentevio.android.ui.view.widget.ViewPager4App

internal class IslandTitleViewFactory(
    private val context: Context,
    private val userView: UserView
) : () -> UserViewIslandTitleView {
    override fun invoke(): UserViewIslandTitleView {
        val view = UserViewIslandTitleView(context)
        view.dataProvider = object : UserViewIslandTitleView.DataProvider() {
            override fun onClick(position: Int, tag: Tag) {
                if (userView.getCurrentPosition() != 0) {
                    userView.findViewById<ViewPager4App>(R.id.view_pager)?.setCurrentItem(0, false)
                }
                // Only a FeedListView at index 0 gets new params; if the view is null or of
                // another type, the params are skipped but onPageChange still runs.
                val pageView = userView.pagerAdapter.getView(0)
                if (pageView != null && pageView is FeedListView) {
                    pageView.params.tag = tag
                    // The UUID is the result of md5Hex() on the tag name.
                    pageView.params.dataUUID = tag.name.md5Hex()
                }
                userView.onPageChange(true)
            }
        }
        return view
    }
}
