/*
 * Follow request for one target; operator defaults to operator_user (1), while operator_system is
 * 0.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

class UserFollowParams : Serializable {
    companion object {
        const val operator_user = 1
        const val operator_system = 0
    }

    var target = ""
    var operator = operator_user
}
