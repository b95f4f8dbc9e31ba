/*
 * Holds one page of UserRelation results with a next cursor. A null list is replaced by a new
 * empty list, which is then kept.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable
import java.util.ArrayList

class UserRelationByNext : Serializable {
    var next = ""
        get() {
            if (field == null) field = ""
            return field
        }
    var data = ArrayList<UserRelation>()
        get() {
            if (field == null) field = ArrayList()
            return field
        }
}
