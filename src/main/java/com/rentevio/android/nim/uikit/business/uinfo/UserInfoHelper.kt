/*
 * Looks up display names and avatars through NimUIKit's providers. It uses the team provider for
 * Team and SUPER_TEAM sessions and the user-info provider otherwise.
 */
package com.rentevio.android.nim.uikit.business.uinfo

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.rentevio.android.nim.uikit.api.NimUIKit

/** Names and avatars of users and teams as the IM UI kit's providers know them. */
object UserInfoHelper {

    /** The avatar of the message's sender, or "" if unknown. */
    @JvmStatic
    fun getAvatar(message: IMMessage): String = getAvatar(message.fromAccount, SessionTypeEnum.P2P)

    /** The user's avatar (P2P) or the team's icon (teams), or "" if unknown. */
    @JvmStatic
    fun getAvatar(contactId: String, sessionType: SessionTypeEnum): String = when (sessionType) {
        // The final fallback covers both an id that is not found and an entry found without an
        // icon or avatar.
        SessionTypeEnum.Team, SessionTypeEnum.SUPER_TEAM -> NimUIKit.getTeamProvider().getTeamById(contactId)?.icon
        else -> NimUIKit.getUserInfoProvider().getUserInfo(contactId)?.avatar
    } ?: ""

    /**
     * The name to show for the account: "我" for the signed-in account, else the user's (or the
     * team's) name, falling back to the account itself.
     */
    @JvmStatic
    fun getUserTitleName(account: String, sessionType: SessionTypeEnum): String {
        // The shortcut applies only to P2P lookups, so a team id never gets it.
        if (sessionType == SessionTypeEnum.P2P && account == NimUIKit.getAccount()) {
            return "我"
        }
        val name = when (sessionType) {
            SessionTypeEnum.Team, SessionTypeEnum.SUPER_TEAM -> NimUIKit.getTeamProvider().getTeamById(account)?.name
            else -> NimUIKit.getUserInfoProvider().getUserInfo(account)?.name
        }
        // A missing or empty name falls back to the account.
        return if (name.isNullOrEmpty()) account else name
    }
}
