/*
 * Serializable holder of a mutable list of tag ids, empty initially.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

class TagFollowParams : Serializable {
    var tagIds = ArrayList<String>()
}
