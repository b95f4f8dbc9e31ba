/*
 * Holds a viewer count that starts at 1, not at zero.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

class ViewerCount : Serializable {

    var viewerCount = 1
}
