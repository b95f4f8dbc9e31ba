/*
 * Extension properties turn order_source strings into payment-type flags on Order and
 * CreateOrderParams. Setting a flag true writes its string, and setting it false writes an empty
 * string. For example, isAlipay = false on a "wechat" order also makes isWechat false.
 */
package com.rentevio.android.ui.module.user.utils

import com.rentevio.android.http.request.gateway.CreateOrderParams
import com.rentevio.android.http.response.model.Order

var Order.isWechat : Boolean
    get() = order_source == "wechat"
    set(value) {
        order_source = if (value) "wechat" else ""
    }
var Order.isAlipay : Boolean
    get() = order_source == "alipay"
    set(value) {
        order_source = if (value) "alipay" else ""
    }

var CreateOrderParams.isWechat : Boolean
    get() = order_source == "wechat"
    set(value) {
        order_source = if (value) "wechat" else ""
    }
var CreateOrderParams.isAlipay : Boolean
    get() = order_source == "alipay"
    set(value) {
        order_source = if (value) "alipay" else ""
    }
