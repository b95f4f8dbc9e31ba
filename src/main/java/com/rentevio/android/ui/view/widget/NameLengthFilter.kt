package com.rentevio.android.ui.view.widget

import android.text.InputFilter
import android.text.Spanned
import com.rentevio.android.utils.ToastUtil
import java.util.regex.Pattern

/**
 * 可根据长度过滤多余的字符
 */
open class NameLengthFilter : InputFilter {
    //中文匹配的正则表达式
    internal var regEx = "[\\u4e00-\\u9fa5]"
    var MAX_EN: Int = 0// 最大英文字符长度
    var isChinese2: Boolean = false // 中文是否算两个字符
    var toast: String = ""

    constructor(MAX_EN: Int, isChinese2: Boolean = false, toast: String) {
        this.MAX_EN = MAX_EN
        this.isChinese2 = isChinese2
        this.toast = toast
    }

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence {
        // 已有内容与新输入内容的总长度（中文可算两个字符）
        val kept = dest.toString().removeRange(dstart, dend)
        val added = source.subSequence(start, end).toString()
        // Weighs the text that would remain after the edit. With MAX_EN 6 and isChinese2 true,
        // keeping "ab中" (4) and adding "文" (2) gives 6 and passes, while any longer result is
        // rejected.
        val count = kept.length + getChineseCount(kept) +
                (added.length + getChineseCount(added))
        if (count > MAX_EN) {
            ToastUtil.toast(toast)
            return ""
        }
        return source
    }

    /**
     * 获取字符串中包含中文的个数
     *
     * @param str 字符串
     */
    private fun getChineseCount(str: String): Int {
        var counts = 0
        if (!isChinese2) {
            return counts
        }
        val matcher = Pattern.compile(regEx).matcher(str)
        while (matcher.find()) {
            // The pattern has no groups, so groupCount() is 0 and each match adds exactly one.
            for (i in 0..matcher.groupCount()) {
                counts++
            }
        }
        return counts
    }

}
