package com.rentevio.android.nim.message.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The content of a text message shell (types 1 and 3 to 10); the shell's digest shows it. */
data class TextContent(
    @SerializedName("text") var text: String = ""
) : Serializable
