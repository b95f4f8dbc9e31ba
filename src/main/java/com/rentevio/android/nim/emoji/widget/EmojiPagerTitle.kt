/*
 * Holds the settings for one emoji pager tab: a kind, a label, and normal and selected icons as
 * drawable resources, URLs or background drawables.
 */
package com.rentevio.android.nim.emoji.widget

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import java.io.Serializable

data class EmojiPagerTitle(
    var kind: String = "",
    var text: String = "",
    @DrawableRes
    var drawableId: Int = 0,
    @DrawableRes
    var selectedDrawableId: Int = 0,
    var iconUrl: String = "",
    var selectedIconUrl: String = "",
    var backgroundDrawable: Drawable? = null,
    var selectedBackgroundDrawable: Drawable? = null
) : Serializable
