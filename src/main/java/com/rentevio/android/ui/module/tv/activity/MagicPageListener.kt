/*
 * Page-change listener whose selection hook is empty, so registering it has no effect on page
 * changes.
 */
package com.rentevio.android.ui.module.tv.activity

import androidx.viewpager.widget.ViewPager

class MagicPageListener : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
    }
}
