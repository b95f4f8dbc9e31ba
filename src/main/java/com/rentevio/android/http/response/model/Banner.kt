/*
 * Serializable banner model whose string getters turn null into empty strings and which builds a
 * JSONObject of its fields for GIO statistics.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable
import org.json.JSONObject

class Banner : Serializable {
    var from4GIO: String = ""//给GIO统计时用

    var rank: Int = -1//给GIO统计时用
    var id: String = ""
        get() {
            // A reflective deserializer can store null despite the non-null type, so the getter
            // swaps in an empty string and keeps it.
            if (field == null) field = ""
            return field
        }

    var title: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    var image: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    var schema_url: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    var start_time: Long = 0

    var end_time: Long = 0

    /** Property form of getGenGIOVariable(), for callers that read it as a property. */
    val genGIOVariable: JSONObject
        /**
         * JvmName keeps this getter's JVM signature apart from the getGenGIOVariable() function,
         * and each read builds a new object.
         */
        @JvmName("genGIOVariableValue") get() = getGenGIOVariable()
    fun getGenGIOVariable(): JSONObject {
        return JSONObject().apply {
            put("exposurePath", from4GIO)
            put("jumpTo", schema_url)
            put("picAddress", image)
            // The default rank of -1 leaves the key out, while a rank of 0 or more is written; for
            // example, 0 gives rank 0.
            rank.takeIf { it >= 0 }?.apply { put("rank", this) }
            put("title", title)
        }
    }
}
