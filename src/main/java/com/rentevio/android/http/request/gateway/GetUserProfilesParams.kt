/*
 * Serializable holder of a mutable list of target ids, empty by default.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

class GetUserProfilesParams : Serializable {

    var targets = ArrayList<String>()
}
