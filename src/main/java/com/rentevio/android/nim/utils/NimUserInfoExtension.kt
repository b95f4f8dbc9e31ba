/*
 * Holds a user's extension data, read from JSON by fromJson; isJsonFormat only checks that the
 * uid, info and identity keys are present. Info turns its background_color string of
 * dash-separated integers into a start and end color, recomputed on every access. The getters
 * guard against a null stored in these non-null fields. uid writes an empty string back, while
 * info and identity return a fresh object without storing it.
 */
package com.rentevio.android.nim.utils

import com.rentevio.android.ui.extensions.colorInt
import com.rentevio.android.ui.extensions.colorString
import com.rentevio.android.utils.GsonUtils
import org.json.JSONObject
import java.io.Serializable

class NimUserInfoExtension {
    var uid: String = ""       // 用户ID
        get() {
            if (null == field)
                field = ""
            return field
        }

    var info: Info = Info()     // 用户信息扩展
        get() {
            return field ?: Info()
        }

    var identity: Identity = Identity()        // 用户身份扩展
        get() {
            return field ?: Identity()
        }

    class Info : Serializable {
        var background_color: String = ""  // 背景色
            get() {
                if (null == field)
                    field = ""
                return field
            }

        val backgroundColor: ArrayList<Int>
            get() {
                val colors = ArrayList<Int>()
                // Parts that do not parse as Int are dropped silently: "16711680-255" gives
                // [16711680, 255], and an empty string gives an empty list.
                background_color.split("-").forEach {
                    try {
                        colors.add(
                            it.toInt()
                        )
                    } catch (e: Throwable) {
                    }
                }
                return colors
            }

        val startColor: Int
            get() {
                val colors = backgroundColor
                var startColor = 0
                if (colors.isNotEmpty()) {
                    startColor = colors[0]
                }
                return startColor
            }

        val startColorStr: String
            get() {
                return startColor.colorString()
            }

        val startColorInt: Int
            get() {
                return startColor.colorInt()
            }

        val endColor: Int
            get() {
                var endColor = startColor
                val colors = backgroundColor
                // With fewer than two colors the end color repeats the start: "255" gives 255 for
                // both, and an empty string gives 0 for both.
                if (colors.isNotEmpty() && colors.size > 1) {
                    endColor = colors[1]
                }
                return endColor
            }

        val endColorStr: String
            get() {
                return endColor.colorString()
            }

        val endColorInt: Int
            get() {
                return endColor.colorInt()
            }
    }

    class Identity : Serializable {
        var identity : Int = 0

        fun isIdentityOffcial() : Boolean {
            // True only when identity equals 2.
            return identity == 2
        }
        var title: String = ""    // 身份标题
            get() {
                if (null == field)
                    field = ""
                return field
            }
        var icon: String = ""     // 身份图标
            get() {
                if (null == field)
                    field = ""
                return field
            }
    }

    companion object {
        fun isJsonFormat(body: String?): Boolean {
            try {
                val json = JSONObject(body)
                // True only for a JSON object holding all three keys; anything that throws during
                // parsing gives false.
                return json.has("uid") && json.has("info") && json.has("identity")
            } catch (e: Throwable) {
                return false
            }
        }

        fun fromJson(body: String?): NimUserInfoExtension? {
            try {
                return GsonUtils.instance.fromJson(
                    body,
                    NimUserInfoExtension::class.java
                )
            } catch (e: Throwable) {
            }
            // Any exception while parsing makes this return null.
            return null
        }
    }

}
