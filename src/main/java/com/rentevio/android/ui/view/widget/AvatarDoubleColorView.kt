/*
 * Avatar widget that shows an image over a GradientColorCircle colored from two hex strings. The
 * constructor only inflates the layout, so setData must be called to fill the circle and load the
 * image.
 */
package com.rentevio.android.ui.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.rentevio.android.R
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.ui.extensions.setMarginPx
import com.rentevio.android.utils.ScreenUtils

class AvatarDoubleColorView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
	init {
		inflate(context, R.layout.widget_avatardoublecolor, this)
	}

	fun setData(start: String? = "#000000", end: String? = "#000000", url: String?, border: Float = 0f, @DrawableRes placeholderResId: Int = R.drawable.default_avatar, @DrawableRes errorResId: Int = R.drawable.default_avatar) {
		// Callers may pass null on purpose, so a null color falls back to black, the same as the
		// default.
		val s = start ?: "#000000"
		val e = end ?: "#000000"
		findViewById<GradientColorCircle>(R.id.color1Circle).visibility = View.VISIBLE
		findViewById<GradientColorCircle>(R.id.color1Circle).setData(s, e, 1 / 2F)
		// The same dp value is converted once per side, so the image is inset equally on all four
		// sides; a border of 0 gives no inset.
		findViewById<ImageView>(R.id.imageView).setMarginPx(ScreenUtils.dpToPx(border), ScreenUtils.dpToPx(border), ScreenUtils.dpToPx(border), ScreenUtils.dpToPx(border))
		// A null url is passed on as an empty string, together with the placeholder and error
		// drawables.
		findViewById<ImageView>(R.id.imageView).setImage(url ?: "", true, placeholderResId = placeholderResId, errorResId = errorResId)
		invalidate()
	}

}
