/*
 * Handles a title click by moving the pager to that position without animation, unless it is
 * already current, and then always reports a page change to UserView.
 */
package com.rentevio.android.ui.module.user.view

import com.rentevio.android.R
import com.rentevio.android.ui.module.user.view.internal.userview.UserViewPagerTitleAdapter
import com.rentevio.android.ui.view.widget.ViewPager4App

private class PagerTitleClickListener(private val userView: UserView) : UserViewPagerTitleAdapter.OnClickListener {
    override fun onClick(position: Int) {
        if (position != userView.getCurrentPosition()) {
            userView.findViewById<ViewPager4App>(R.id.view_pager)?.setCurrentItem(position, false)
        }
        userView.onPageChange(true)
    }
}
