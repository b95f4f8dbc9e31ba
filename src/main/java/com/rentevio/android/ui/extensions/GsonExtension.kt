/*
 * Gson parsing that keeps generic types, and an OkHttp JSON request body built from a JSONObject.
 */
package com.rentevio.android.ui.extensions

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * The anonymous TypeToken captures the full reified type, so targets such as List<Foo> keep their
 * element type.
 */
inline fun<reified T>  Gson.fromJson(json: String): T = fromJson(json, object : TypeToken<T>() {}.type)

fun JSONObject.getToRequestBody(): RequestBody {
    return this.toString().toRequestBody("application/json;charset=utf-8".toMediaType())//JSON类型
}
