/*
 * Creates the page view for each user tab: a TV list for one tab type and a feed list for the
 * others. Each page gets Params built from the shared UserView.Params plus its tab, along with the
 * matching DataProvider. Set params and both providers before pages are created, because they are
 * read only at that moment.
 */
package com.rentevio.android.ui.module.user.view.internal.userview

import android.view.View
import android.view.ViewGroup

import com.rentevio.android.ui.base.BasePagerAdapter
import com.rentevio.android.ui.module.feed.view.FeedListView
import com.rentevio.android.ui.module.tv.view.TVListView
import com.rentevio.android.ui.module.user.view.UserView

class UserViewPagerAdapter : BasePagerAdapter<UserView.Tab>() {
    var params: UserView.Params? = null
    var dataProvider4FeedList: FeedListView.DataProvider? = null
    var dataProvider4TVList: TVListView.DataProvider? = null

    override fun itemView(container: ViewGroup, position: Int, tab: UserView.Tab):View {
        // A non-empty scene gets a trailing underscore and becomes a prefix. For example, scene
        // "home" yields "home_user" or "home_favorite", while no scene yields plain "user".
        var scene = params?.scene ?: ""

        if (scene.isNotEmpty()) {
            scene += "_"
        }

        // Tab type 1 is the TV list, 2 the favorites, anything else the user's own feed
        return when (tab.type) {
            1 -> {
                val tabView = TVListView(container.context)

                tabView.params = TVListView.Params().also {
                    it.scene = scene + "user"
                    it.userTab = tab
                    // If params is unset, userProfile is null and is passed on as is.
                    it.userProfile = params?.userProfile
                    it.from = "个人详情-TV"
                }

                tabView.dataProvider = dataProvider4TVList

                tabView
            }

            2 -> {
                val tabView = FeedListView(container.context)

                tabView.params = FeedListView.Params().also {
                    it.scene = scene + "favorite"
                    it.userTab = tab
                    it.userProfile = params?.userProfile
                    it.from = "个人详情-收藏"
                }

                tabView.dataProvider = dataProvider4FeedList

                tabView
            }

            else -> {
                // This tab shares the "user" scene suffix with the TV tab. It differs only in its
                // list type and its from label.
                val tabView = FeedListView(container.context)

                tabView.params = FeedListView.Params().also {
                    it.scene = scene + "user"
                    it.userTab = tab
                    it.userProfile = params?.userProfile
                    it.from = "个人详情-岛记"
                }

                tabView.dataProvider = dataProvider4FeedList

                tabView
            }
        }
    }
}
