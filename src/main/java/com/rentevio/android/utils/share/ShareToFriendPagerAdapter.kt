/*
 * Makes one ShareToFriendListView page per tab and sets its list type and source label from the
 * tab's flags. dataProvider4List is handed to every page made after it is assigned, so it should
 * be set before the pager asks for its pages.
 */
package com.rentevio.android.utils.share

import android.view.View
import android.view.ViewGroup
import com.rentevio.android.ui.base.BasePagerAdapter

class ShareToFriendPagerAdapter : BasePagerAdapter<ShareToFriendActivity.Tab>() {

    var dataProvider4List: ShareToFriendListView.DataProvider? = null

    override fun itemView(container: ViewGroup, position: Int, data: ShareToFriendActivity.Tab): View {
        val context = container.context
        // 列表
        val view = ShareToFriendListView(context).apply {
            this.params = ShareToFriendListView.Params().apply {
                // The flags are checked in a fixed order, and the first match wins. A tab with
                // none of the flags set keeps the default Params values.
                if (data.isRecentContacts) {
                    this.type = "recentContacts"
                    this.from = "分享-最近联系"
                } else if (data.isFollowing) {
                    this.type = "followings"
                    this.from = "分享-我关注的"
                } else if (data.isFollowers) {
                    this.type = "followers"
                    this.from = "分享-关注我的"
                }
            }
            this.dataProvider = dataProvider4List
        }
        return view
    }
}
