/*
 * EditText helpers that return trimmed text, report whether the content can scroll vertically, and
 * insert a tag span at the caret.
 */
package com.rentevio.android.ui.extensions

import com.rentevio.android.ui.module.user.utils.ait.TagSpanUtil
import android.text.Spanned
import android.text.Editable
import android.widget.EditText

fun EditText.textTrim() = text.textTrim()

fun EditText.canVerticalScroll(): Boolean {
    //滚动的距离
    val scrollY = this.scrollY
    //内容高度与可见高度之差
    val scrollDifference =
        this.layout.height - (this.height - this.compoundPaddingTop - this.compoundPaddingBottom)
    if (scrollDifference == 0) {
        return false
    }
    // Content of 500 in a 300 view with paddings of 20 and 20 gives 240, so scrollY 0 returns
    // true. Content shorter than the view gives a negative difference, so scrollY 0 returns false.
    return scrollY > 0 || scrollY < scrollDifference - 1
}

fun Editable.textTrim() = toString().trim()

/** Puts the span's text at the caret, marked with the span. */
fun EditText.processSpan(span: TagSpanUtil.ForegroundSpan) {
    // selectionStart is -1 when there is no selection, so the text is inserted at 0 instead.
    val start = selectionStart.coerceAtLeast(0)
    text.insert(start, span.text)
    text.setSpan(span, start, start + span.text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}
