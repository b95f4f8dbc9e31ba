/*
 * Measures as an ordinary image view, then keeps the measured width and replaces the height with
 * width × 100 / 70, so the height spec the parent passed is overridden.
 */
package com.rentevio.android.ui.view.proportionview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * ImageView whose width and height keep the ratio 70 : 100 (the height follows the width).
 */
class ImageView70B100 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Multiplying before dividing keeps precision, and integer division truncates: a width of
        // 350px gives 500px, and 351px gives 501px (35100 / 70 = 501.4).
        setMeasuredDimension(measuredWidth, measuredWidth * 100 / 70)
    }
}
