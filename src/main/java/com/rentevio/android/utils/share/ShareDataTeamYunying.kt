/*
 * Share payload carrying a messaging-SDK Team object for an invitation, held as mutable and
 * nullable.
 */
package com.rentevio.android.utils.share

import com.netease.nimlib.sdk.team.model.Team

/**
 * Payload for inviting a friend into a team: sent as a team invitation card (icon, name); null
 * means none.
 */
class ShareDataTeamYunying : ShareData {
    var team: Team? = null
}
