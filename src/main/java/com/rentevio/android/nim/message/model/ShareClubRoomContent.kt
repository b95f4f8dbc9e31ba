/*
 * Share payload carrying a club room id, built on ShareContent.
 */
package com.rentevio.android.nim.message.model

import com.google.gson.annotations.SerializedName

data class ShareClubRoomContent constructor(
        @SerializedName("roomId") var roomId: String
): ShareContent()
