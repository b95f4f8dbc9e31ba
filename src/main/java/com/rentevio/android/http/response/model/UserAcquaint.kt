/*
 * Carries how many acquaint actions remain, defaulting to zero.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

class UserAcquaint : Serializable {
    var remaining_acquaint_count = 0
}
