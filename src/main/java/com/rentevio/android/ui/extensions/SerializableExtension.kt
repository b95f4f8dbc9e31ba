/*
 * Read-only properties that forward to getDeepCopy and getToRequestBody. Each read calls the
 * function again; nothing is cached.
 */
package com.rentevio.android.ui.extensions

import java.io.Serializable
import okhttp3.RequestBody
import org.json.JSONObject

// Property forms of getDeepCopy() (AnyExtension.kt) and getToRequestBody() (AnyExtension.kt,
// GsonExtension.kt), which callers use as `x.deepCopy` and `x.toRequestBody`. They have a file of
// their own because their JVM getters have the same names as those functions.

val <T : Serializable> T.deepCopy: T
    get() = getDeepCopy()

val <T : Serializable> T.toRequestBody: RequestBody
    get() = getToRequestBody()

val JSONObject.toRequestBody: RequestBody
    get() = getToRequestBody()
