package com.rentevio.android.utils.share

import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

/**
 * Logs a search-result click, then shares to the chosen session.
 */
class SearchListItemClickListener(private val activity: ShareToFriendActivity) : ShareToFriendListAdapter.OnItemClickListener {
    override fun shareTo(sessionId: String?, sessionTypeEnum: SessionTypeEnum?, nickname: String?) {
        // Null values are logged as the text "null", since toString is called on nullable strings.
        GrowingIOTrackHelper.search_result_click("分享岛友","关键词搜索","用户",nickname.toString(),sessionId.toString())
        activity.shareTo(sessionId, sessionTypeEnum, nickname)
    }
}
