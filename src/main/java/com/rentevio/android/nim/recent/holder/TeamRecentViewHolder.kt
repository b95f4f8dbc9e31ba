/*
 * Prefixes a team row's digest with the sender's title, looked up as a one-to-one user. The prefix
 * is skipped when the message is the signed-in user's own, is a notification, or has no sender.
 */
package com.rentevio.android.nim.recent.holder

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.rentevio.android.nim.uikit.api.NimUIKit
import com.rentevio.android.nim.uikit.business.uinfo.UserInfoHelper
import com.rentevio.android.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter

/** A team's row: the digest of a member's message starts with the member's name. */
open class TeamRecentViewHolder(adapter: BaseQuickAdapter<*, *>) : CommonRecentViewHolder(adapter) {

    override fun getContent(recent: RecentContact): String {
        val content = super.getContent(recent)
        val from = recent.fromAccount
        if (from.isNullOrEmpty() || from == NimUIKit.getAccount() || recent.msgType == MsgTypeEnum.notification) {
            return content
        }
        // If the sender's title is Amy and the digest is hi, the row reads Amy: hi.
        return UserInfoHelper.getUserTitleName(from, SessionTypeEnum.P2P) + ": " + content
    }
}
