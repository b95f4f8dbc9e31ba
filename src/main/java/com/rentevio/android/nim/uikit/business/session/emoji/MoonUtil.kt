/*
 * Sets message text only on a view that is a TextView; any other view is left alone. The tag
 * variant keeps text outside anchor tags unchanged and swaps each tag for its inner text, linked
 * to its href.
 */
package com.rentevio.android.nim.uikit.business.session.emoji

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView

/**
 * Puts message text into text views. The emoji are Unicode (see EmojiManager), so they show as
 * they are; align is kept for callers and has nothing to align.
 */
object MoonUtil {

    /**
     * Group 1 is the quoted href and group 2 the inner text, matched lazily so each tag ends at
     * its own closing tag; case is ignored.
     */
    private val A_TAG = Regex("<a\\s+[^>]*href\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>(.*?)</a>", RegexOption.IGNORE_CASE)

    @JvmStatic
    fun identifyFaceExpression(context: Context, textView: View, value: String, align: Int) {
        (textView as? TextView)?.text = value
    }

    /** As identifyFaceExpression, and each <a href="url">text</a> becomes text linking to url. */
    @JvmStatic
    fun identifyFaceExpressionAndATags(context: Context, textView: View, value: String, align: Int) {
        val builder = SpannableStringBuilder()
        var last = 0
        // For "see <a href='x'>here</a>!" the result is "see here!" with a link to x over "here";
        // an unclosed tag stays as literal text.
        for (match in A_TAG.findAll(value)) {
            builder.append(value, last, match.range.first)
            val start = builder.length
            builder.append(match.groupValues[2])
            builder.setSpan(URLSpan(match.groupValues[1]), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            last = match.range.last + 1
        }
        builder.append(value, last, value.length)
        (textView as? TextView)?.text = builder
    }
}
