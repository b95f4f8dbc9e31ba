/*
 * Keeps two texts: fullText, the last one a caller set, and the cut text on screen. The settingCut
 * flag tells setText which kind it is getting. onMeasure puts the full text back when the width
 * spec has changed since the last cut, then measures. If the layout has more than maxLines lines,
 * it cuts, sets the shorter text and measures again.
 */
package com.rentevio.android.ui.view.widget

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * TextView that cuts text longer than maxLines itself and ends it with "…", keeping the spans of
 * what stays, so clickable spans (a "#tag" before a title, made clickable by a movement method)
 * still work in text that needs ellipsizing.
 */
class Ellipsize4ClickableSpanTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    // The text as last given by a caller, before any cut.
    private var fullText: CharSequence? = null
    private var fullType: BufferType = BufferType.NORMAL
    /**
     * True while this class sets text itself, so setText does not overwrite fullText with the cut.
     */
    private var settingCut = false
    // The width spec the current cut was made for.
    private var cutWidthSpec = 0

    override fun setText(text: CharSequence?, type: BufferType?) {
        if (!settingCut) {
            fullText = text
            fullType = type ?: BufferType.NORMAL
        }
        super.setText(text, type)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val given = fullText
        // The full text comes back only for a new width spec, so a wider view can show more. Under
        // the same spec the existing cut stays.
        if (given != null && widthMeasureSpec != cutWidthSpec && given.toString() != text.toString()) {
            settingCut = true
            super.setText(given, fullType)
            settingCut = false
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Text given in the layout file arrives before this class is set up, so it is read back.
        val full = fullText ?: text ?: return
        val layout = layout ?: return
        val lines = maxLines
        if (lines <= 0 || layout.lineCount <= lines) {
            return
        }
        // Only the last kept line is shortened; the lines above it stay whole.
        val lastLineStart = layout.getLineStart(lines - 1)
        var cut = layout.getLineEnd(lines - 1)
        // A line break ending the last kept line is not kept.
        while (cut > lastLineStart && (full[cut - 1] == '\n' || full[cut - 1] == ' ')) {
            cut--
        }
        val room = layout.width - paint.measureText(ELLIPSIS)
        // Drops one character at a time until the last line plus the ellipsis fits layout.width.
        // If nothing fits, that line holds only the ellipsis.
        while (cut > lastLineStart && paint.measureText(full, lastLineStart, cut) > room) {
            cut--
        }
        // The builder copies the spans of the kept part, so the clickable spans keep working.
        val shown = SpannableStringBuilder(full.subSequence(0, cut)).append(ELLIPSIS)
        // Stops here when this cut is already showing, so each measure pass does not set the text
        // again.
        if (shown.toString() == text.toString()) {
            return
        }
        fullText = full
        cutWidthSpec = widthMeasureSpec
        settingCut = true
        super.setText(shown, fullType)
        settingCut = false
        // Measured again so the view's size matches the shortened text.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private companion object {
        const val ELLIPSIS = "\u2026"
    }
}
