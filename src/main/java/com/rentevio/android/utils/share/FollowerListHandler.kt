/*
 * Turns one page of follower relations into a load response for the share-to-friend list. Users
 * that the activity filters out are dropped, and each remaining row carries the relation's profile
 * as a P2P session.
 */
package com.rentevio.android.utils.share

import com.rentevio.android.http.response.model.UserRelation
import com.rentevio.android.ui.module.common.EmptyView
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

/**
 * 粉丝列表
 */
class FollowerListHandler(
    private val callback: (response: ShareToFriendListView.LoadDataResponse) -> Unit,
    private val activity: ShareToFriendActivity
) : Function1<ArrayList<UserRelation>?, kotlin.Unit> {

    override fun invoke(list: ArrayList<UserRelation>?) {
        callback.invoke(ShareToFriendListView.LoadDataResponse().apply {
            // The cursor is the id of the last relation as received, taken before filtering, so it
            // is set even when every entry is filtered out. A null or empty list leaves it empty.
            lastId = if (list.isNullOrEmpty()) "" else list.last().id
            data = ArrayList((list?.filter { relation ->
                activity.getFilterUsers().none { it == relation.profile.uid }
            }?: ArrayList()).map {
                ShareToFriendListAdapter.ItemData().also { item ->
                    item.userProfile = it.profile
                    item.sessionTypeEnum = SessionTypeEnum.P2P
                }
            })
            // Success is reported even for a null list, which yields empty data and the follower
            // empty-state text.
            isSuccess = true
            emptyParams = EmptyView.Params.genEmpty().apply {
                errorText = "暂时没有被任何人关注\n主动一些或许是个好办法"
                clickListener = {
                    activity.onPageChange(true)
                }
            }
        })
    }

}
