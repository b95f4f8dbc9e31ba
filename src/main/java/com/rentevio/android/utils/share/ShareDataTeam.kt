/*
 * Share payload naming a team by id, where teamId defaults to an empty string.
 */
package com.rentevio.android.utils.share

class ShareDataTeam : ShareData {
    // 群组/群聊
    var teamId: String = ""
}
