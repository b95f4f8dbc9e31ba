/*
 * getDisplayCount and getDisplayText index the fixed list. getDisplayDrawable renders the same
 * entry into a new square bitmap on every call, with no caching. An index out of range throws in
 * getDisplayText but gives null in getDisplayDrawable.
 */
package com.rentevio.android.nim.uikit.business.session.emoji

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

/**
 * The emoji the input's emoji page offers: Unicode emoji, so the picked text shows as emoji
 * wherever it is displayed. Each one's icon is the emoji drawn by the system font.
 */
object EmojiManager {

    private val emojis = listOf(
        "😀", "😁", "😂", "🤣", "😃", "😄", "😅", "😆", "😉", "😊",
        "😋", "😎", "😍", "😘", "🥰", "🙂", "🤗", "🤩", "🤔", "😐",
        "😑", "😶", "🙄", "😏", "😣", "😥", "😮", "😯", "😪", "😫",
        "😴", "😌", "😛", "😜", "😝", "🤤", "😒", "😓", "😔", "😕",
        "🙃", "😲", "🙁", "😖", "😞", "😟", "😤", "😢", "😭", "😦",
        "😨", "😩", "😬", "😱", "😳", "😵", "😡", "😠", "😷", "👍",
        "👎", "👏", "🙏", "💪", "👌", "✌", "❤", "💔", "🌹", "🎉"
    )

    private const val ICON_DP = 32

    fun getDisplayCount(): Int = emojis.size

    fun getDisplayText(index: Int): String = emojis[index]

    fun getDisplayDrawable(context: Context, index: Int): Drawable? {
        val text = emojis.getOrNull(index) ?: return null
        // ICON_DP scaled by screen density: at density 2.0 the bitmap is 64 by 64 pixels and the
        // text size 51.2.
        val size = (ICON_DP * context.resources.displayMetrics.density).toInt()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = size * 0.8f
            textAlign = Paint.Align.CENTER
        }
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        // ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
        // the glyph's middle meets the bitmap's middle.
        val baseline = size / 2f - (paint.descent() + paint.ascent()) / 2f
        Canvas(bitmap).drawText(text, size / 2f, baseline, paint)
        return BitmapDrawable(context.resources, bitmap)
    }
}
