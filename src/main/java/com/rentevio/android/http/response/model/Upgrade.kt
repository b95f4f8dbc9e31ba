package com.rentevio.android.http.response.model

import java.io.Serializable

/**
 * level defaults to 0, so an Upgrade built without a level reads as isTips(), not isUnUpdate().
 * Any value outside -1..2 matches none of the checks.
 */
data class Upgrade(
    var url: String = "",
    var title: String = "",
    var desc: String = "",
    var level: Int = 0,
    var button_text: String = ""
) : Serializable {

    /** Property form of isUnUpdate(), for callers that read it as a property. */
    val isUnUpdate: Boolean
        @JvmName("isUnUpdateValue") get() = isUnUpdate()
    //-1: 无需更新; 0: 有更新提示; 1: 静默更新; 2: 强制更新
    fun isUnUpdate(): Boolean {
        return level == -1
    }

    /** Property form of isTips(), for callers that read it as a property. */
    val isTips: Boolean
        @JvmName("isTipsValue") get() = isTips()
    fun isTips(): Boolean {
        return level == 0
    }

    /** Property form of isSilence(), for callers that read it as a property. */
    val isSilence: Boolean
        @JvmName("isSilenceValue") get() = isSilence()
    fun isSilence(): Boolean {
        return level == 1
    }

    /** Property form of isCompel(), for callers that read it as a property. */
    val isCompel: Boolean
        @JvmName("isCompelValue") get() = isCompel()
    fun isCompel(): Boolean {
        return level == 2
    }
}
