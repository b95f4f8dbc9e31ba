/*
 * Helpers for Serializable values built on GsonUtils: a deep copy made by a JSON round trip, and a
 * JSON request body for OkHttp.
 */
package com.rentevio.android.ui.extensions

import com.rentevio.android.utils.GsonUtils
import java.io.Serializable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

fun<T: Serializable> T.getDeepCopy(): T{
    // The copy is rebuilt from the JSON text as this value's runtime class, so it is a separate
    // object from the original.
    return GsonUtils.instance.fromJson(GsonUtils.instance.toJson(this),this::class.java)
}

fun<T: Serializable> T.getToRequestBody(): RequestBody{
    return GsonUtils.instance.toJson(this).toRequestBody("application/json;charset=utf-8".toMediaType())//JSON类型
}
