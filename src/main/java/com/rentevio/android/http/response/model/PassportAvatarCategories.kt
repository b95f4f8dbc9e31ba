/*
 * Groups avatar image strings under one category name, both defaulting to empty.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable
import java.util.ArrayList

data class PassportAvatarCategories(
    var category: String = "",
    var avatars: ArrayList<String> = ArrayList(),
) : Serializable
