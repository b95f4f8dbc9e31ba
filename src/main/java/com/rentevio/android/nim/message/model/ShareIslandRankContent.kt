/*
 * Share payload for an island's rank, keyed by island id.
 */
package com.rentevio.android.nim.message.model

import com.google.gson.annotations.SerializedName

data class ShareIslandRankContent constructor(
        @SerializedName("islandId") var islandId: String
): ShareContent()
