/*
 * Single-line text view that scrolls its text as an endless marquee and keeps it scrolling.
 * isSelected always reports true, and focus changes reach TextView only when focus is gained, so
 * losing focus never stops the marquee.
 */
package com.rentevio.android.ui.view.widget

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.ViewTreeObserver
import android.widget.TextView

class MarqueeTextView : TextView {
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        //设置单行显示
        this.setSingleLine()
        // 设置ellipsize属性
        this.ellipsize = TextUtils.TruncateAt.MARQUEE
        //无限循环
        this.marqueeRepeatLimit = -1
        onWindowFocusChanged(true)
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect)
        }
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        if (hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus)
        }
    }

    override fun isSelected() = true

    /**
     * When the view has no width yet, the text is set after the next global layout, and the
     * listener removes itself so it runs only once. Otherwise the text is set at once.
     */
    fun showMarqueeText(text: String) {
        if (width == 0) {
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                    } else {
                        viewTreeObserver.removeGlobalOnLayoutListener(this)
                    }
                    setText(text)
                }
            })
        } else {
            setText(text)
        }
    }
}
