package com.rentevio.android.nim.uikit.common.ui.imageview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** The thumbnail of a picture message; the cells size it and load the picture into it. */
class MsgThumbImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr)
