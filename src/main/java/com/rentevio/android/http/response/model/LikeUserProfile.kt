/*
 * Extends UserProfile with an id whose getter turns a null backing field into an empty string and
 * stores it.
 */
package com.rentevio.android.http.response.model

class LikeUserProfile : UserProfile() {
    var id: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }
}
