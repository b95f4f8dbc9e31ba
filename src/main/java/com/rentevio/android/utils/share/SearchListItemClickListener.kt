package com.rentevio.android.utils.share

import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

/**
 * Logs a search-result click, then shares to the chosen session.
 */
class SearchListItemClickListener(private val activity: ShareToFriendActivity) : ShareToFriendListAdapter.OnItemClickListener {
    override fun shareTo(sessionId: String, sessionTypeEnum: SessionTypeEnum?, nickname: String) {
        // The adapter passes "" for a missing id or nickname, so empty text is logged for them.
        GrowingIOTrackHelper.search_result_click("分享岛友","关键词搜索","用户",nickname.toString(),sessionId.toString())
        activity.shareTo(sessionId, sessionTypeEnum, nickname)
    }
}
