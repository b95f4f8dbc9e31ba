/*
 * Share payload for a feed, holding its id and unit type string, extending ShareContent.
 */
package com.rentevio.android.nim.message.model

import com.google.gson.annotations.SerializedName

data class ShareFeedContent constructor(
        @SerializedName("feedId") var feedId: String,
        @SerializedName("feedUnitType") var feedUnitType: String
): ShareContent()
