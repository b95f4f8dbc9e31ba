/*
 * Share payload carrying a passport id, built on ShareContent.
 */
package com.rentevio.android.nim.message.model

import com.google.gson.annotations.SerializedName

data class SharePassportContent constructor(
        @SerializedName("passportId") var passportId: String
): ShareContent()
