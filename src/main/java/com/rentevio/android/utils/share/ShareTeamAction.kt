/*
 * Shares a team by fetching the team and then its member list, both asynchronously, and sends a
 * share-team message once both have returned. The message holds the team id, icon and name, plus
 * the avatars of members whose user info gives one. If the team fetch fails or gives no team, only
 * a toast is shown and nothing is sent.
 */
package com.rentevio.android.utils.share

import com.rentevio.android.nim.message.MessageGender
import com.rentevio.android.nim.message.model.ShareTeamContent
import com.rentevio.android.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.team.model.TeamMember

internal class ShareTeamAction(
    private val teamId: String,
    private val activity: ShareToFriendActivity,
    private val sessionId: String,
    private val sessionTypeEnum: SessionTypeEnum
) : Function0<Unit> {

    override fun invoke() {
        NimUIKit.getTeamProvider().fetchTeamById(teamId) { success, team, _ ->
            if (success && team != null) {
                // The member fetch's success flag is not checked here; a null list is treated as
                // having no members, so the team is still shared.
                NimUIKit.getTeamProvider().fetchTeamMemberList(teamId) { _, members, _ ->
                    val teamMembers: List<TeamMember> = members ?: ArrayList()

                    val message = MessageGender.createCustomMessage4ShareTeam(
                        sessionId, sessionTypeEnum,
                        ShareTeamContent(team.id, teamMembers.map {
                            // Members with no user info or no avatar become "" and are dropped by
                            // the filter. For example, three members where one has no avatar give
                            // two URLs.
                            NimUIKit.getUserInfoProvider()?.getUserInfo(it.account)?.avatar ?: ""
                        }.filter { it.isNotEmpty() } as ArrayList<String>).apply {
                            image = team.icon
                            content = team.name
                        }
                    )

                    activity.sendMessage(message, sessionId, sessionTypeEnum)
                }
            } else {
                // This toast is shown only when the team fetch fails or returns null; the member
                // step has no failure path of its own.
                activity.toast("分享失败")
            }
        }
    }
}
