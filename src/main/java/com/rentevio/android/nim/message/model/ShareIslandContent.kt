/*
 * Share payload naming an island by id, extending ShareContent.
 */
package com.rentevio.android.nim.message.model

import com.google.gson.annotations.SerializedName

data class ShareIslandContent constructor(
        @SerializedName("islandId") var islandId: String
): ShareContent()
