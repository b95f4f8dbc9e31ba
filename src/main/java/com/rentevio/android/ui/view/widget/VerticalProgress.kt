/*
 * Draws a vertical bar with an optional border, a background track inset by the border width, and
 * a fill whose height is the progress share of the view height. Sizes, color resources and the
 * maximum come from XML attributes. setProgress stores a value and schedules a redraw. onDraw
 * relies on the sizes that onMeasure caches.
 */
package com.rentevio.android.ui.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorRes
import com.rentevio.android.R
import kotlin.math.min

class VerticalProgress(context: Context, attrs: AttributeSet?) : View(context, attrs) {
	private var mWidth: Int = 0
	private var mHeight: Int = 0
	
	private var progress = 0
	private var max = 100
	
	private var rectF = RectF()
	private var paint = Paint()
	
	private var radius = 0
	private var borderWidth = 0
	@ColorRes private var borderColorId = 0
	@ColorRes private var progressColorId = 0
	@ColorRes private var progressBgColorId = 0
	
	init {
		if (attrs != null) {
			val typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerticalProgress)
			radius = typedArray.getDimension(R.styleable.VerticalProgress_progress_radius, 0F).toInt()
			borderWidth = typedArray.getDimension(R.styleable.VerticalProgress_progress_border_width, 0F).toInt()
			// The colors are kept as resource ids and default to white. They are resolved to
			// actual colors only at draw time.
			borderColorId = typedArray.getResourceId(R.styleable.VerticalProgress_progress_border_color, R.color.white)
			progressColorId = typedArray.getResourceId(R.styleable.VerticalProgress_progress_color, R.color.white)
			progressBgColorId = typedArray.getResourceId(R.styleable.VerticalProgress_progress_background, R.color.white)
			max = typedArray.getInt(R.styleable.VerticalProgress_progress_max, 100)
			typedArray.recycle()
		}
		
		paint.isAntiAlias = true
	}
	
	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		mWidth = measuredWidth - 1
		mHeight = measuredHeight - 1
	}
	
	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		
		// A radius of zero means fully rounded ends. For example, a 41 px wide view gives mWidth
		// 40 and radius 20. The result is stored, so later size changes keep this first radius.
		if (radius == 0) radius = mWidth / 2
		
		if (borderWidth > 0) {
			rectF.set(0F, 0F, mWidth.toFloat(), mHeight.toFloat())
			paint.color = resources.getColor(borderColorId)
			canvas.drawRoundRect(rectF, radius.toFloat(), radius.toFloat(), paint)
		}
		
		paint.color = resources.getColor(progressBgColorId)
		rectF.set(borderWidth.toFloat(), borderWidth.toFloat(), (mWidth - borderWidth).toFloat(), (mHeight - borderWidth).toFloat())
		canvas.drawRoundRect(rectF, radius.toFloat(), radius.toFloat(), paint)
		
		// At zero progress only the border and track are drawn.
		if (progress == 0) return
		val percent = progress.toFloat() / max
		// The fill grows down from the top edge. With progress 30, max 100 and mHeight 199, the
		// rect spans 0 to 59.7 px.
		rectF.set(0F, 0F, mWidth.toFloat(), percent * mHeight)
		paint.color = resources.getColor(progressColorId)
		canvas.drawRoundRect(rectF, radius.toFloat(), radius.toFloat(), paint)
	}
	
	fun setProgress(progress: Int) {
		// Values above max are capped, so 150 with max 100 is stored as 100. postInvalidate can be
		// called from outside the UI thread.
		this.progress = min(progress, max)
		postInvalidate()
	}
}
