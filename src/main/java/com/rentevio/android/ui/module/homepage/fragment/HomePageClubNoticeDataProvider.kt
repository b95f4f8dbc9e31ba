/*
 * Lets a club notice list view load its pages through the home page fragment. Each loadData call
 * hands its params and callback unchanged to getClubNotices.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.ui.module.club.view.ClubNoticeListView

class HomePageClubNoticeDataProvider(private val fragment: HomePageFragment) : ClubNoticeListView.DataProvider() {

    override fun loadData(params: ClubNoticeListView.Params, callback: (ClubNoticeListView.LoadDataResponse) -> Unit) {
        fragment.getClubNotices(params = params, callback = callback)
    }

}
