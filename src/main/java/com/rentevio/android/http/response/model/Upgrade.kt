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

    //-1: 无需更新; 0: 有更新提示; 1: 静默更新; 2: 强制更新
    fun isUnUpdate(): Boolean {
        return level == -1
    }

    fun isTips(): Boolean {
        return level == 0
    }

    fun isSilence(): Boolean {
        return level == 1
    }

    fun isCompel(): Boolean {
        return level == 2
    }
}
