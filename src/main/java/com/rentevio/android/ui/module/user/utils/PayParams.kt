/*
 * Serializable holder for one payment's fields. getGenGIOVariable copies them into a JSONObject
 * whose keys match the property names.
 */
package com.rentevio.android.ui.module.user.utils

import com.rentevio.android.ui.extensions.fen2yuanStr
import org.json.JSONObject
import java.io.Serializable

class PayParams() : Serializable {
    var payType = ""

    /** 商品 SKU */
    var paySku = ""

    /** 商品价格（分） */
    var paySkuPrice = 0

    /** 支付方式 */
    var payment = ""

    /** 订单 ID */
    var orderID = ""

    fun getGenGIOVariable(): JSONObject {
        return JSONObject().apply {
            put("payType", payType)
            put("paySku", paySku)
            // The price is kept as an integer in fen and passes through fen2yuanStr before export;
            // the other fields go out as stored.
            put("paySkuPrice", paySkuPrice.fen2yuanStr())
            put("payment", payment)
            put("orderID", orderID)
        }
    }
}
