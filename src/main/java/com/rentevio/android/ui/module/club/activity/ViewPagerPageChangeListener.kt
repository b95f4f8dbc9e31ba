/*
 * Passes pager scroll progress on to the activity and ignores page selection. For example, halfway
 * from page 0 to page 1 gives position 0 and offset 0.5.
 */
package com.rentevio.android.ui.module.club.activity

import androidx.viewpager.widget.ViewPager

class ViewPagerPageChangeListener(private val activity: ClubRoomActivity) : ViewPager.SimpleOnPageChangeListener() {
  override fun onPageSelected(position: Int) {}
  override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    activity.onPageScrolled(position, positionOffset)
  }
}
