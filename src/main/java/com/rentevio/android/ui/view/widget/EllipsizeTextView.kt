/*
 * Produces a copy of text that is limited to maxLines and ellipsized, and passes it to a callback
 * instead of displaying it. setEllipsizeText waits for a laid-out width and can first rewrap
 * paragraphs by character through adaptiveText. It then estimates each paragraph's line count and
 * ellipsizes the paragraph that reaches the limit. mStartWidth narrows only the first line, and
 * mEmptyWidth is kept free after the ellipsis; both are pixels, read when the measuring job runs.
 */
package com.rentevio.android.ui.view.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import com.rentevio.android.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 按最大行数截断并添加省略号的文本控件
 *
 * 功能：
 * - 首行可预留 mStartWidth 宽度
 * - 省略行末尾可预留 mEmptyWidth 宽度
 */
class EllipsizeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : TextView(context, attrs, defStyle) {

    private var mStartWidth: Int = 0
    private var mEmptyWidth: Int = 0
    private var job: Job? = null

    /**
     * Style index 1 feeds mStartWidth and index 0 feeds mEmptyWidth. A missing or non-positive
     * value falls back to converting the field's current 0 from dp, which leaves it 0.
     */
    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.EllipsizeTextView)
        val startW = ta.getDimension(1, 0f).toInt()
        val emptyW = ta.getDimension(0, 0f).toInt()
        ta.recycle()
        mStartWidth = if (startW > 0) startW
        else TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mStartWidth.toFloat(), context.resources.displayMetrics).toInt()
        mEmptyWidth = if (emptyW > 0) emptyW
        else TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mEmptyWidth.toFloat(), context.resources.displayMetrics).toInt()
    }

    fun setEmptyWidth(emptyWidth: Int) {
        mEmptyWidth = emptyWidth
    }

    /**
     * The callback gets the original text synchronously when there is nothing to fit, and
     * otherwise gets the result on the main thread. retryTimes counts internal retries, and
     * callers normally leave it at 0.
     */
    fun setEllipsizeText(
        text: CharSequence?,
        isAdaptiveText: Boolean = true,
        callback: (CharSequence?) -> Unit,
        retryTimes: Int = 0,
    ) {
        try {
            // Cancelling the previous job means an earlier call that is still waiting in its delay
            // never reaches its callback.
            job?.cancel()
        } catch (_: Throwable) {
        }

        if (text.isNullOrEmpty() || maxLines < 1) {
            callback(text)
            return
        }

        // 尚未完成布局时稍后再测量
        val delayMillis = if (width > 0) 0L else 50L
        job = GlobalScope.launch {
            delay(delayMillis)
            withContext(Dispatchers.Main) {
                // Width is 0 before the first layout. Each retry waits 50 ms, and after four
                // retries (five checks) the unmodified text is returned.
                if (width <= 0) {
                    if (retryTimes < 4) {
                        setEllipsizeText(text, isAdaptiveText, callback, retryTimes + 1)
                    } else {
                        callback(text)
                    }
                    return@withContext
                }

                val content = if (isAdaptiveText) adaptiveText(text) else text
                val lines = maxLines
                // This is ten pixels narrower than the width adaptiveText wraps to, so a wrapped
                // line close to full width can still count as two lines here.
                val contentWidth = width - paddingLeft - paddingRight - 10

                var textStr = ""
                var currLine = 0

                val splitTexts = content.split("\n")
                for ((index, splitText) in splitTexts.withIndex()) {
                    val textWidth = paint.measureText(splitText).toDouble()
                    // Example: with contentWidth 300 and mStartWidth 60, a paragraph 500 wide
                    // exceeds 240, so lines = ceil(260 / 300) + 1 = 2. Other paragraphs use
                    // ceil(width / 300), and an empty paragraph still counts as one line.
                    val lineCount = if (index == 0 && mStartWidth > 0) {
                        if (textWidth > contentWidth - mStartWidth) {
                            (Math.ceil((textWidth - (contentWidth - mStartWidth)) / contentWidth) + 1).toInt()
                        } else {
                            1
                        }
                    } else {
                        Math.ceil(textWidth / contentWidth).toInt().coerceAtLeast(1)
                    }

                    // A paragraph that fills the remaining lines, even exactly, is ellipsized into
                    // one span as wide as all of them. With 3 lines, currLine 1 and mEmptyWidth
                    // 40, that is 2 × 300 − 40 = 560. A trailing … is added when more paragraphs
                    // follow.
                    if (lineCount >= lines - currLine) {
                        val width = (lines - currLine) * contentWidth - mEmptyWidth - (if (currLine == 0) mStartWidth else 0)
                        val lastLine = TextUtils.ellipsize(
                            splitText + (if (index != splitTexts.size - 1) "…" else ""),
                            paint,
                            width.toFloat(),
                            TextUtils.TruncateAt.END
                        ).toString()
                        textStr += if (textStr.isNotEmpty()) "\n$lastLine" else lastLine
                        break
                    } else {
                        textStr += if (textStr.isNotEmpty()) "\n$splitText" else splitText
                        currLine += lineCount
                    }
                }

                callback(textStr)
            }
        }
    }

    // 按可用宽度手动折行，使每行文字都能完整放下
    private fun adaptiveText(text: CharSequence?): String {
        val sourceText = text ?: ""
        if (width <= 0) return sourceText.toString()

        val textPaint = paint
        val width = this.width - paddingLeft - paddingRight
        val listSplit = sourceText.replace("\r".toRegex(), "").split("\n")
        var currLine = 0
        val newText = StringBuilder()

        for (str in listSplit) {
            // A paragraph that fits is kept whole. currLine counts emitted lines, so mStartWidth
            // narrows only the very first output line.
            if (textPaint.measureText(str) <= width - (if (currLine == 0) mStartWidth else 0)) {
                newText.append(str).append("\n")
                currLine += 1
            } else {
                var currWidth = 0f
                var i = 0
                while (i != str.length) {
                    val c = str.get(i)
                    val charWidth = textPaint.measureText(c.toString())
                    currWidth += charWidth
                    // The currWidth == charWidth test always accepts the first character of a
                    // line, so wrapping never emits an empty line.
                    if (currWidth <= width - (if (currLine == 0) mStartWidth else 0) || currWidth == charWidth) {
                        newText.append(c)
                    } else {
                        newText.append("\n")
                        currLine += 1
                        currWidth = 0f
                        // The character that overflowed is revisited on the new line. A single
                        // character wider than the line is kept on a line of its own.
                        i--
                    }
                    i++
                }
                newText.append("\n")
                currLine += 1
            }
        }

        if (newText.endsWith("\n")) {
            newText.setLength(newText.length - 1)
        }

        return newText.toString()
    }
}
