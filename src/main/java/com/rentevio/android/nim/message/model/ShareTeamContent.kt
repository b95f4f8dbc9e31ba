/*
 * Share payload for a team: its id plus a list of avatar strings.
 */
package com.rentevio.android.nim.message.model

import com.google.gson.annotations.SerializedName

data class ShareTeamContent constructor(
        @SerializedName("teamId") var teamId: String,
        @SerializedName("avatarList") var avatarList: java.util.ArrayList<String>
): ShareContent()
