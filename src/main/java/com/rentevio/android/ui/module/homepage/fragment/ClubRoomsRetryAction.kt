package com.rentevio.android.ui.module.homepage.fragment

/**
 * Retry from the rooms empty view; it forces a page reload.
 */
internal class ClubRoomsRetryAction(private val fragment: HomePageFragment) : () -> Unit {
    override fun invoke() {
        //点击空视图重新拉取群组数据
        fragment.onPageChange(true)
    }
}
