/*
 * Turns one page of followed users into a load response for the share-to-friend list. It filters
 * out the activity's excluded users and marks each row as a P2P session with the relation's
 * profile.
 */
package com.rentevio.android.utils.share

import com.rentevio.android.http.response.model.UserRelation
import com.rentevio.android.ui.module.common.EmptyView
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

/**
 * 关注列表回调
 */
class FollowingListHandler(
    private val callback: (response: ShareToFriendListView.LoadDataResponse) -> Unit,
    private val activity: ShareToFriendActivity
) : Function1<ArrayList<UserRelation>?, kotlin.Unit> {
    override fun invoke(list: ArrayList<UserRelation>?) {
        callback.invoke(ShareToFriendListView.LoadDataResponse().apply {
            // Unlike the follower list, the cursor here is the last raw relation's update_time as
            // text, not its id. It is taken before filtering.
            lastId = if (list.isNullOrEmpty()) "" else list.last().update_time.toString()
            data = ArrayList((list?.filter { relation ->
                activity.getFilterUsers().none { it == relation.profile.uid }
            } ?: ArrayList()).map {
                ShareToFriendListAdapter.ItemData().also { item ->
                    item.userProfile = it.profile
                    item.sessionTypeEnum = SessionTypeEnum.P2P
                }
            })
            // A null list still counts as success and produces empty data with the following-list
            // empty text.
            isSuccess = true
            emptyParams = EmptyView.Params.genEmpty().apply {
                errorText = "暂时没有关注任何人\n不要错过有趣的岛民"
                clickListener = {
                    activity.onPageChange(true)
                }
            }
        })
    }
}
