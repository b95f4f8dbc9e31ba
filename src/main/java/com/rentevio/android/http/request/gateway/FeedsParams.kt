/*
 * Holds no fields, only string constants: REF_ values naming home, user, tag and favourite
 * sources, and TAG_TAB_ values naming tag tabs.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

class FeedsParams : Serializable {
    companion object {
        const val REF_HOME = "home"
        const val REF_USER = "user"
        const val REF_TAG = "tag"
        const val REF_FAV = "fav"

        const val TAG_TAB_FEATURED = "featured"
        const val TAG_TAB_HOT = "hot"
        const val TAG_TAB_NEW = "new"
        const val TAG_TAB_NEW_REPLY = "new_reply"
    }
}
