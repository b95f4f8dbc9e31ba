/*
 * A FrameLayout that applies the paddingTop4StatusBar() extension once, at construction, and adds
 * nothing else.
 */
package com.rentevio.android.ui.view.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.rentevio.android.ui.extensions.paddingTop4StatusBar

/**
 * 系统状态栏以下布局
 */
class TitleFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    init {
        paddingTop4StatusBar()
    }
}
