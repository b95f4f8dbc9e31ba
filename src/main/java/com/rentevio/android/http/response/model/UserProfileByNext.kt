/*
 * Holds one page of UserProfile results with a next cursor. A null next or data reads back as
 * empty and is stored.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable
import java.util.ArrayList

class UserProfileByNext : Serializable {
    var next = ""
        get() {
            if (field == null) field = ""
            return field
        }
    var data = ArrayList<UserProfile>()
        get() {
            if (field == null) field = ArrayList()
            return field
        }
}
