/*
 * Serializable holder of a single name string, empty by default.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

/**
 * @Description: 创建标签 请求
 */
class CreateTagParams : Serializable {
    var name: String = ""
}
