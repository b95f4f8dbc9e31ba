/*
 * Applies a list of tabs to a UserView. It shows the title indicator only when there are two or
 * more tabs and gives the tabs to both pager adapters. It then selects the tab whose type matches
 * params.gotoTabType and launches a delayed main-thread job, which it registers through addJob.
 */
package com.rentevio.android.ui.module.user.view

import android.view.View
import com.rentevio.android.R
import com.rentevio.android.ui.view.widget.ViewPager4App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.lucode.hackware.magicindicator.MagicIndicator

internal class InitTabsCallback(
    private val userView: UserView
) : (ArrayList<UserView.Tab>) -> Unit {
    override fun invoke(tabs: ArrayList<UserView.Tab>) {
        userView.findViewById<MagicIndicator>(R.id.view_pager_title)?.visibility =
            if (tabs.isNotEmpty() && tabs.size >= 2) View.VISIBLE else View.GONE
        userView.pagerTitleAdapter.setData(tabs)
        userView.pagerAdapter.setData(tabs)
        // Stays 0 when no tab matches. For example, types [A, B, C] with gotoTabType B select
        // index 1.
        var position = 0
        for (i in 0 until tabs.size) {
            if (userView.params.gotoTabType == tabs[i].type) {
                position = i
                break
            }
        }
        userView.findViewById<ViewPager4App>(R.id.view_pager)?.setCurrentItem(position, false)
        userView.addJob(GlobalScope.launch(Dispatchers.Main) {
            delay(300)
            // The page-change and exposure calls after the 300 ms delay run only when the first
            // tab ends up selected.
            if (position == 0) {
                userView.onPageChange(true)
                userView.growingIOListExposure(0)
            }
        })
    }
}
