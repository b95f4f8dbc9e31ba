/*
 * Models an order with its line items and optional WeChat payment parameters as Serializable
 * objects, where string and list getters turn a null backing value into an empty default and store
 * it. OrderDetails rows carry SKU and SPU ids with price, quantity and total, and WechatOrderInfo
 * holds the prepay fields used for payment.
 */
package com.rentevio.android.http.response.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/* 订单详细数据类型 */
class Order : Serializable {
    var order_id = ""
        get() {
            if (field == null) field = ""
            return field
        }
    var uid = ""
        get() {
            if (field == null) field = ""
            return field
        }
    var total_amount = 0
    var order_source = ""
        get() {
            if (field == null) field = ""
            return field
        }
    var order_status = 0
    var create_time: Long = 0
    /**
     * Unlike the other fields, this has no empty default and stays null when absent, so readers
     * must check it.
     */
    var wechat_order_info: WechatOrderInfo? = null
    var order_details = ArrayList<OrderDetails>()
        get() {
            if (field == null) field = ArrayList()
            return field
        }

    class OrderDetails : Serializable {
        var order_id = ""
            get() {
                if (field == null) field = ""
                return field
            }
        var sku_id = ""
            get() {
                if (field == null) field = ""
                return field
            }
        var spu_id = ""
            get() {
                if (field == null) field = ""
                return field
            }
        var price = 0
        var number = 0
        /**
         * Stored as received; nothing here derives it from price times number.
         */
        var total_price = 0
        var create_time: Long = 0
    }

    class WechatOrderInfo : Serializable {
        var partnerId = ""
            get() {
                if (field == null) field = ""
                return field
            }
        var prepayId = ""
            get() {
                if (field == null) field = ""
                return field
            }

        /**
         * Maps the JSON key "package" onto this property, because package is a Kotlin keyword.
         */
        @SerializedName("package")
        var packageValue = ""
            get() {
                if (field == null) field = ""
                return field
            }
        var nonceStr = ""
            get() {
                if (field == null) field = ""
                return field
            }
        var sign = ""
            get() {
                if (field == null) field = ""
                return field
            }
        /**
         * Kept as a string, unlike the Long create_time fields.
         */
        var timeStamp = ""
            get() {
                if (field == null) field = ""
                return field
            }
    }
}
