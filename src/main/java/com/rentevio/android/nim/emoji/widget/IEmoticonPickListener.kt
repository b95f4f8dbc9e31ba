/*
 * Callbacks the picker pages use to report a chosen emoji, a chosen custom emoticon, or a request
 * to add one.
 */
package com.rentevio.android.nim.emoji.widget

import com.rentevio.android.http.response.model.UserEmoticon

interface IEmoticonPickListener {
    // 选择系统表情
    fun onEmojiPick(key: String)

    // 自定义表情选择
    fun onEmoticonPick(emoticon: UserEmoticon)

    // 添加自定义表情
    fun onEmoticonAdd()
}
