/*
 * Serializable model holding a next string and a list of ApplySpeaker entries, each with an apply
 * time, text and a UserProfile. Its getters swap null for empty defaults.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

class ClubNoticeApplySpeakers : Serializable {
    var next: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    var data: ArrayList<ApplySpeaker> = ArrayList()
        get() {
            if (field == null) field = ArrayList()
            return field
        }


    class ApplySpeaker : Serializable {
        var apply_time: Long = 0

        var apply_text: String = ""
            get() {
                if (field == null) field = ""
                return field
            }

        var profile: UserProfile = UserProfile()
            get() {
                // Unlike AtUser's userProfile getter, this one stores the replacement, so repeated
                // reads return the same profile.
                if (field == null) field = UserProfile()
                return field
            }
    }
}
