/*
 * Builds one ChooseIslandActivityPagerItemView per tab for a pager. Each page gets new Params
 * holding its tab, plus the adapter's shared data provider.
 */
package com.rentevio.android.ui.module.island.adapter

import android.view.View
import android.view.ViewGroup

import com.rentevio.android.ui.base.BasePagerAdapter
import com.rentevio.android.ui.module.island.activity.IslandChooseActivity
import com.rentevio.android.ui.module.island.view.ChooseIslandActivityPagerItemView

class ChooseIslandPagerAdapter : BasePagerAdapter<IslandChooseActivity.Tab>() {
    var dataProvider4ChooseIsland: ChooseIslandActivityPagerItemView.DataProvider? = null

    override fun itemView(container: ViewGroup, position: Int, tab: IslandChooseActivity.Tab): View {
        return ChooseIslandActivityPagerItemView(container.context).apply {
            this.params = ChooseIslandActivityPagerItemView.Params().apply {
                this.tab4IslandChoose = tab
            }
            // The provider is copied when a page is created. Setting dataProvider4ChooseIsland
            // later does not reach pages that already exist, so set it before the pager builds its
            // items.
            this.dataProvider = this@ChooseIslandPagerAdapter.dataProvider4ChooseIsland
        }
    }
}
