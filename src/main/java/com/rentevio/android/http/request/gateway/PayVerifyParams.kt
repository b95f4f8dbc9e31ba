/*
 * Serializable holder with a single order id, empty until set.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

class PayVerifyParams : Serializable {
    var order_id = ""
}
