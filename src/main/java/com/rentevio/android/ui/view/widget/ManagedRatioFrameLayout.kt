/*
 * Frame layout whose size comes from an original content width and height instead of from its
 * parent, capped by a maximum side length and a maximum aspect ratio. The values come from XML
 * attributes or from setData, and onMeasure turns them into exact specs for itself and its
 * children.
 */
package com.rentevio.android.ui.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.rentevio.android.R
import com.rentevio.android.utils.ScreenUtils
import kotlin.math.max

class ManagedRatioFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : FrameLayout(context, attrs) {
    private var originalWidth: Int = 0
    private var originalHeight: Int = 0
    private var maxRatio = 1f
    private var maxSize: Int = 0

    init {
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.ManagedRatioFrameLayout, 0, 0
        ).run {
            try {
                originalWidth = getInt(R.styleable.ManagedRatioFrameLayout_mRFL_originalWidth, 0)
                originalHeight = getInt(R.styleable.ManagedRatioFrameLayout_mRFL_originalHeight, 0)
                // The XML defaults differ from the field defaults: maxRatio becomes 3 and maxSize
                // becomes the screen width minus 128dp when the attributes are absent.
                maxRatio = getFloat(R.styleable.ManagedRatioFrameLayout_mRFL_maxRatio, 3f)
                maxSize = getInt(
                    R.styleable.ManagedRatioFrameLayout_mRFL_maxSize, ScreenUtils.getScreenWidth() -
                            ScreenUtils.dpToPx(128)
                )
            } finally {
                if (originalWidth != 0 &&
                    originalHeight != 0 &&
                    maxRatio != 1f
                ) {
                    requestLayout()
                }
            }
        }
    }

    fun setData(originalWidth: Int, originalHeight: Int, maxRatio: Float, maxSize: Int) {
        this.originalWidth = originalWidth
        this.originalHeight = originalHeight
        this.maxRatio = maxRatio
        this.maxSize = maxSize
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = originalWidth
        val height = originalHeight

        val widthSpec: Int
        val heightSpec: Int
        // Wide content fills maxSize horizontally, otherwise the height is fixed to 72% of maxSize
        if (width / height.toFloat() > 1.3888888888888888) {
            val newWidth = maxSize
            val newHeight = (newWidth * max(height / width.toFloat(), 1 / maxRatio)).toInt()
            widthSpec = View.MeasureSpec.makeMeasureSpec(newWidth, View.MeasureSpec.EXACTLY)
            heightSpec = View.MeasureSpec.makeMeasureSpec(newHeight, View.MeasureSpec.EXACTLY)
        } else {
            heightSpec = View.MeasureSpec.makeMeasureSpec((maxSize * 0.72).toInt(), View.MeasureSpec.EXACTLY)
            widthSpec = View.MeasureSpec.makeMeasureSpec(
                (maxSize * 0.72 * max(
                    originalWidth / originalHeight.toFloat(),
                    1 / maxRatio
                )).toInt(), View.MeasureSpec.EXACTLY
            )
        }
        // The measured size is set first, then super.onMeasure measures the children with the same
        // exact specs and sets the measured size again.
        setMeasuredDimension(
            getDefaultSize(0, widthSpec),
            getDefaultSize(0, heightSpec)
        )
        super.onMeasure(widthSpec, heightSpec)
    }
}
