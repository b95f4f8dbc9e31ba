/*
 * Links a relation id, type and update time to a UserProfile, with selected kept as extra local
 * state.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

class UserRelation : Serializable {
    var id = ""
        get() {
            if (field == null) field = ""
            return field
        }
    var type = 0
    var update_time = 0L

    var profile = UserProfile()
        get() {
            if (field == null) field = UserProfile()
            return field
        }

    var selected = false
}
