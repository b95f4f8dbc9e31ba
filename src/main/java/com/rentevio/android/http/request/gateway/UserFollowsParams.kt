/*
 * Holds a list of target strings, starting as an empty ArrayList.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable
import java.util.ArrayList

class UserFollowsParams : Serializable{
    var target = ArrayList<String>()
}
