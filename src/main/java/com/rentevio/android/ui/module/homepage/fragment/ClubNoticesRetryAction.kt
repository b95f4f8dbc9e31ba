/*
 * Empty-view retry action that reloads the notice list through onPageChange(true) on the fragment.
 */
package com.rentevio.android.ui.module.homepage.fragment

internal class ClubNoticesRetryAction(private val fragment: HomePageFragment) : () -> Unit {
    override fun invoke() {
        //点击空视图重新拉取通告列表
        fragment.onPageChange(true)
    }
}
