/*
 * A link span that draws its URL in a chosen color, typeface and underline style, and opens the
 * URL in BrowserActivity when tapped. replaceURLSpan swaps every URLSpan already in a TextView for
 * one of these spans, with the same range.
 */
package com.rentevio.android.ui.view.widget

import android.graphics.Typeface
import android.text.Spannable
import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.ui.activity.BrowserActivity

class AutolinkSpan(url: String, val color: Int, val typeface: Typeface = Typeface.DEFAULT_BOLD, val underline: Boolean = false): URLSpan(url) {

	override fun onClick(widget: View) {
		// A non-null long_click tag uses up this one click: the tag is cleared and the browser is
		// not opened.
		if (widget.getTag(R.id.long_click) != null) {
			widget.setTag(R.id.long_click, null)
			return
		}
		val context = widget.context
		BrowserActivity.newInstance(context, url)
	}

	override fun updateDrawState(ds: TextPaint) {
		ds.color = color// custom color
		ds.typeface = typeface// custom bold
		ds.isUnderlineText = underline // custom underline
	}

	companion object {
		fun replaceURLSpan(textView: TextView?, color: Int, typeface: Typeface = Typeface.DEFAULT_BOLD, underline: Boolean = false) {
			if (textView == null) return
			try {
				// The cast throws for text that is not Spannable, and the catch below then leaves
				// the text unchanged.
				val text = textView.text as Spannable
				val urlSpans = text.getSpans(0, text.length, URLSpan::class.java)

				urlSpans.forEach {
					val start = text.getSpanStart(it)
					val end = text.getSpanEnd(it)
					// A span reports -1 when it is no longer attached, so it is skipped.
					if (start != -1) {
						text.removeSpan(it)
						val url = it.url
						// SPAN_INCLUSIVE_INCLUSIVE makes text inserted at either end of the range
						// join the link.
						text.setSpan(AutolinkSpan(url, color, typeface, underline), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
					}
				}
			} catch (error: Throwable) {
				// leave the text as it is if its spans can't be replaced
			}
		}
	}

}
