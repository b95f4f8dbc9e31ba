/*
 * A FrameLayout whose height is always derived from its measured width and the ratioX:ratioY pair.
 * The pair comes from the FixedRatioLayout attributes or from setRatio, and any height the parent
 * requests is ignored.
 */
package com.rentevio.android.ui.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.rentevio.android.R

/**
 * 按固定宽高比约束尺寸的 FrameLayout。
 *
 * - `ratioX:ratioY` 属性，`onMeasure` 中根据宽度和比例计算高度
 * - 比例不是 1:1 时调用 `requestLayout()`
 */
class FixedRatioFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var ratioX = 1
    private var ratioY = 1

    init {
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.FixedRatioLayout,
            0, 0
        ).apply {
            try {
                ratioX = getInt(0, 1)
                ratioY = getInt(1, 1)
            } finally {
                if (ratioX != 1 || ratioY != 1) {
                    requestLayout()
                }
            }
        }
    }

    fun setRatio(ratioX: Int, ratioY: Int) {
        // A zero component is ignored here, and an unchanged ratio skips the relayout.
        if (ratioX == 0 || ratioY == 0) return
        if (ratioX == this.ratioX && ratioY == this.ratioY) return

        this.ratioX = ratioX
        this.ratioY = ratioY
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Resolves the width from the spec first: it is the spec size for EXACTLY or AT_MOST, and
        // 0 for UNSPECIFIED.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec))

        val width = measuredWidth
        // Example: a width of 1080 at 16:9 gives 1080 × 9 / 16 = 607.5, truncated to 607.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec((width * ratioY / (ratioX * 1.0)).toInt(), MeasureSpec.EXACTLY)
        )
    }
}
