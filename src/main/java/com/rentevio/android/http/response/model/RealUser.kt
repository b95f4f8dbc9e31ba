/*
 * Serializable, so a picked user can be put into an Intent or a Bundle.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

/**
 * A user picked for an @-mention in a post being written.
 */
class RealUser : Serializable {
    var uid: String = ""
    var nickname: String = ""
}
