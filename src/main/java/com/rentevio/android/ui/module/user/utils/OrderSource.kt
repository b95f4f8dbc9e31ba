/*
 * String constants naming the sources an order's payment can come from.
 */
package com.rentevio.android.ui.module.user.utils

object OrderSource {
    const val wechat = "wechat"
    const val alipay = "alipay"
    const val iap = "iap"
}
