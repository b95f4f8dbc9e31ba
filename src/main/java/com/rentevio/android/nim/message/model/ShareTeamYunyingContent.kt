/*
 * Share payload that carries only a team id, extending ShareContent.
 */
package com.rentevio.android.nim.message.model

import com.google.gson.annotations.SerializedName

data class ShareTeamYunyingContent constructor(
        @SerializedName("teamId") var teamId: String
): ShareContent()
