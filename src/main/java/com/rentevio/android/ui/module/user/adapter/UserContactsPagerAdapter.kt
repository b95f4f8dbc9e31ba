/*
 * Builds one UserProfileListView page for each UserContactsActivity.Tab. Each page is configured
 * with the tab's type and a source label made from the tab name, and every page shares the same
 * data provider.
 */
package com.rentevio.android.ui.module.user.adapter

import android.view.View
import android.view.ViewGroup

import com.rentevio.android.ui.base.BasePagerAdapter
import com.rentevio.android.ui.module.user.activity.UserContactsActivity
import com.rentevio.android.ui.module.user.view.UserProfileListView

class UserContactsPagerAdapter : BasePagerAdapter<UserContactsActivity.Tab>() {
    /**
     * Read only when a page is built, so pages created before it is set keep the old value.
     */
    var dataProvider4UserProfileList: UserProfileListView.DataProvider? = null

    override fun itemView(
        container: ViewGroup,
        position: Int,
        data: UserContactsActivity.Tab
    ): View = UserProfileListView(container.context).apply {
        this.params = UserProfileListView.Params().apply {
            this.type = data.type
            // The label is a fixed prefix followed by the tab's name.
            from = "关系-${data.name}"
        }
        this.dataProvider = dataProvider4UserProfileList
    }
}
