/*
 * Builds one ClubRoomListView per tab page and gives it list params with the tab and a fixed
 * source label, plus the shared data provider.
 */
package com.rentevio.android.ui.module.club.adapter

import android.view.View
import android.view.ViewGroup

import com.rentevio.android.ui.base.BasePagerAdapter
import com.rentevio.android.ui.module.club.view.ClubRoomListView

class ClubPagerAdapter : BasePagerAdapter<ClubRoomListView.Tab>() {

    override fun itemView(container: ViewGroup, position: Int, tab: ClubRoomListView.Tab): View {
        val context = container.context
        val clubRoomListView = ClubRoomListView(context)
        val params = ClubRoomListView.Params()
        params.scene = "list"
        params.tab = tab
        params.from = "语聊"

        clubRoomListView.params = params
        // The provider is copied when the page is created, so dataProvider4ClubList must be set
        // before pages are built; pages made earlier keep the old value.
        clubRoomListView.dataProvider = dataProvider4ClubList

        return clubRoomListView
    }

    var dataProvider4ClubList: ClubRoomListView.DataProvider? = null
}
