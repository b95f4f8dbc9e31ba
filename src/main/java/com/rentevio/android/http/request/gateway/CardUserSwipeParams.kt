package com.rentevio.android.http.request.gateway

import java.io.Serializable

class CardUserSwipeParams : Serializable {
    /**
     * Required; the empty default is still sent if never assigned.
     */
    var target: String="" //	target	string	必填	划走的用户id
}
