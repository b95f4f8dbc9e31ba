/*
 * Serializable pair of counters parsed from a JSON string through GsonUtils, with a fallback to a
 * default instance on error.
 */
package com.rentevio.android.http.response.model

import com.rentevio.android.utils.GsonUtils
import java.io.Serializable

open class BothVip : Serializable {
    var increaseSuperAcquaintCount: Int = 0
    var superAcquaintCount: Int = 0


    companion object {
        fun fromJsonStr(str: String?): BothVip =
                try {
                    GsonUtils.instance.fromJson(str, BothVip::class.java)
                } catch (t: Throwable) {
                    t.printStackTrace()
                    BothVip()
                }
    }
}
