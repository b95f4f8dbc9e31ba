/*
 * Request body carrying a wording and an icon string, both empty by default.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

class UpdateClubSpaceNowParams : Serializable {
    var wording = ""
    var icon = ""
}
