/*
 * Visit request; viewer defaults to AppToken's current uid when the object is created.
 */
package com.rentevio.android.http.request.gateway

import com.rentevio.android.http.AppToken
import java.io.Serializable

class VisitParams : Serializable {
    var viewer: String = AppToken.getInstance().getUid()
    var target: String = ""
}
