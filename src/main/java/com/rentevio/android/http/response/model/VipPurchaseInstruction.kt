/*
 * Serializable holder of a title and content string whose getters swap a null backing value for an
 * empty string before returning it.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

class VipPurchaseInstruction : Serializable {
    var title: String = ""
        get() {
            // 反序列化可能写入 null
            if (field == null) field = ""
            return field
        }

    var content: String = ""
        get() {
            if (field == null) field = ""
            return field
        }
}
