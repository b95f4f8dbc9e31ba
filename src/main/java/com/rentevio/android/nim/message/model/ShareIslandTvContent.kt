/*
 * Share payload pointing at a video by its id, extending ShareContent.
 */
package com.rentevio.android.nim.message.model

import com.google.gson.annotations.SerializedName

data class ShareIslandTvContent constructor(
        @SerializedName("videoId") var videoId: String
): ShareContent()
