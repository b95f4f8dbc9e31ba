/*
 * Serializable holder for a uid, a UserProfile, start and end Ints and text, whose getters replace
 * any null that deserialization stores.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

class AtUser : Serializable {
    var uid: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    var userProfile: UserProfile = UserProfile()
        get() = field ?: UserProfile()

    var start: Int = 0

    var end: Int = 0

    var text: String = ""
        get() {
            if (field == null) field = ""
            return field
        }
}
