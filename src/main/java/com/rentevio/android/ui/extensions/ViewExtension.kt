/*
 * Kotlin extension functions on View for padding, margins, size, visibility, click handling and
 * backgrounds. Padding helpers change one side and read the other three back from the view. Margin
 * and size helpers edit the current layout params, then assign them back so the view lays itself
 * out again. Background helpers build a drawable and set it as the background: a Glide-loaded
 * image sized to the view's measured size, a PaintDrawable whose shader factory makes a new
 * LinearGradient for each size, a GradientDrawable, or a ShapeDrawable with rounded corners. Dp
 * values go through ScreenUtils.dpToPx.
 */
package com.rentevio.android.ui.extensions

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.graphics.drawable.shapes.RoundRectShape
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.rentevio.android.R
import com.rentevio.android.ui.view.widget.MaskDrawableTransformation
import com.rentevio.android.utils.ColorUtils
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.ViewUtils

fun View.paddingLeft(px: Int) {
    setPadding(px, paddingTop, paddingRight, paddingBottom)
}

//顶部添加状态栏高度
fun View.paddingTop4StatusBar() {
    paddingTop(ScreenUtils.getStatusBarHeight())
}

fun View.paddingTop(px: Int) {
    setPadding(paddingLeft, px, paddingRight, paddingBottom)
}

fun View.paddingRight(px: Int) {
    setPadding(paddingLeft, paddingTop, px, paddingBottom)
}

fun View.setPaddingBottom(px: Int) {
    setPadding(paddingLeft, paddingTop, paddingRight, px)
}

/**
 * Throws if the layout params are null or are not MarginLayoutParams, because the cast is
 * unchecked.
 */
fun View.setMarginPx(pxLeft: Int, pxTop: Int, pxRight: Int, pxBottom: Int) {
    (this.layoutParams as ViewGroup.MarginLayoutParams).let {
        // Returning when all four margins already match skips the layoutParams assignment, so no
        // extra layout pass is requested.
        if (it.leftMargin == pxLeft &&
            it.topMargin == pxTop &&
            it.rightMargin == pxRight &&
            it.bottomMargin == pxBottom
        ){
            return
        }
        it.leftMargin = pxLeft
        it.topMargin = pxTop
        it.rightMargin = pxRight
        it.bottomMargin = pxBottom
        // Assigning the edited params back is what makes the view request a new layout; changing
        // the fields alone would not.
        this.layoutParams = it
    }
}

/**
 * Changes only the top margin and needs the same MarginLayoutParams as setMarginPx, but it always
 * reassigns the params, even when the value is unchanged.
 */
fun View.marginTopPx(px: Int) {
    (this.layoutParams as ViewGroup.MarginLayoutParams).apply {
        topMargin = px
        this@marginTopPx.layoutParams = this@apply
    }
}


fun View.setMaskedBackgroundUri(uri: String, drawableId: Int) {
    // Does nothing until the view has been measured, because the Glide target below is sized from
    // measuredWidth and measuredHeight, and a zero size would give it no valid dimensions.
    if (measuredHeight <= 0 || measuredWidth <= 0) return
    // The drawable behind drawableId is handed to MaskDrawableTransformation, which Glide applies
    // to the loaded bitmap.
    val transformation: Transformation<Bitmap> =
        MaskDrawableTransformation(ResourceUtils.getDrawable(drawableId))
    Glide.with(this)
        .load(uri)
        .apply(RequestOptions().transform(transformation))
        .into(object : SimpleTarget<Drawable?>(measuredWidth, measuredHeight) {
            override fun onResourceReady(
                resource: Drawable,
                transition: Transition<in Drawable?>?
            ) {
                // The result is set only when the load succeeds; a failed load leaves the old
                // background in place.
                this@setMaskedBackgroundUri.setBackgroundDrawable(resource)
            }
        })
}

fun View.setBackgroundUri(uri: String) {
    // Same measured-size guard as setMaskedBackgroundUri; the image is center-cropped to fill the
    // view's measured box.
    if (measuredHeight <= 0 || measuredWidth <= 0) return
    Glide.with(this)
        .load(uri)
        .apply(RequestOptions().centerCrop())
        .into(object : SimpleTarget<Drawable>(measuredWidth, measuredHeight) {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                this@setBackgroundUri.setBackgroundDrawable(resource)
            }
        })
}

fun View.backgroundLongGradientColorArray(colors: ArrayList<Long>?, radiusDp: Int) {
    // A null or empty list falls back to two identical fixed color strings, so the gradient helper
    // always gets a two-entry list.
    if (colors.isNullOrEmpty()) {
        return setLinearGradientLongArray(arrayListOf("#00000000", "#00000000"), radiusDp)
    }
    // Only the first two colors are used; a list with exactly one entry is passed on as is and
    // duplicated downstream.
    return setLinearGradientLongArray(
        colors.take(2).mapTo(ArrayList<String>()) { ColorUtils.longToColorString(it) }, radiusDp
    )
}


/**
 * Rounds all four corners: RoundRectShape needs eight radius values, one x/y pair per corner, so
 * one dp radius is copied eight times.
 */
fun View.horizontalLineGradientColor(startColor: Int, endColor: Int, radiusDp: Int) {
    val paintDrawable = PaintDrawable()
    val r = ScreenUtils.dpToPx(radiusDp).toFloat()
    val radius = Array(8) { r}.toFloatArray()
    paintDrawable.shape = RoundRectShape(radius, null, null)
    paintDrawable.shaderFactory = object : ShapeDrawable.ShaderFactory() {
        // ShapeDrawable calls resize whenever its bounds change, so the gradient always runs from
        // the left edge (0,0) to the right edge (width,0).
        override fun resize(width: Int, height: Int): Shader {
            return LinearGradient(
                0f, 0f, width.toFloat(), 0f,
                intArrayOf(startColor, endColor),
                floatArrayOf(0f, 1f), Shader.TileMode.REPEAT
            )
        }
    }
    this.background = paintDrawable
}

/**
 * Diagonal version of horizontalLineGradientColor, running from the top-left to the bottom-right
 * corner; MIRROR only matters outside that line.
 */
fun View.FeedBgColorLineGradientColor(startColor: Int, endColor: Int, radiusDp: Int) {
    val paintDrawable = PaintDrawable()

    val r = ScreenUtils.dpToPx(radiusDp).toFloat()
    val radius = Array(8) { r }.toFloatArray()

    paintDrawable.shape = RoundRectShape(radius, null, null)

    paintDrawable.shaderFactory = object : ShapeDrawable.ShaderFactory() {
        override fun resize(width: Int, height: Int): Shader {
            return LinearGradient(
                0f, 0f, width.toFloat(), height.toFloat(),
                intArrayOf(startColor, endColor),
                floatArrayOf(0f, 1f), Shader.TileMode.MIRROR
            )
        }
    }
    this.background = paintDrawable
}


/**
 * Vertical gradient that starts at the bottom edge and moves upward. Range is the percent of the
 * height over which startColor blends into endColor.
 */
fun View.setLinearGradientDrawableBackgroundForProfile(
    startColor: Int,
    endColor: Int,
    range: Int = 50,
    radiusDp: Int = 0
) {
    val paintDrawable = PaintDrawable()
    paintDrawable.shape = RectShape()
    paintDrawable.shaderFactory = object : ShapeDrawable.ShaderFactory() {
        override fun resize(width: Int, height: Int): Shader {
            // For example, with range 50 and a height of 200, startColor is at y=200 and endColor
            // is reached at y=100. CLAMP keeps endColor for the rest of the way up to the top.
            return LinearGradient(
                0f, height.toFloat(), 0f, 0f,
                intArrayOf(startColor, endColor), floatArrayOf(0f, range / 100f), Shader.TileMode.CLAMP
            )
        }
    }
    if (radiusDp > 0) {
        paintDrawable.setCornerRadius(ScreenUtils.dpToPx(radiusDp).toFloat())
    }
    this.background = paintDrawable
}

/**
 * The gradient runs from the top-right corner (width,0) to the bottom-left corner (0,height). Null
 * positions spread the colors evenly, and if positions is given it must be the same length as
 * colors.
 */
fun View.bgColorLineGradientColorRightTop2LeftBottom(
    colors: IntArray,
    positions: FloatArray? = null,
    radiusDp: Int = 0
) {
    val paintDrawable = PaintDrawable()
    paintDrawable.shape = RectShape()
    paintDrawable.shaderFactory = object : ShapeDrawable.ShaderFactory() {
        override fun resize(width: Int, height: Int): Shader {
            return LinearGradient(
                width.toFloat(), 0f, 0f, height.toFloat(),
                colors, positions, Shader.TileMode.CLAMP
            )
        }
    }
    if (radiusDp > 0) {
        paintDrawable.setCornerRadius(ScreenUtils.dpToPx(radiusDp).toFloat())
    }
    this.background = paintDrawable
}

/**
 * Fills the background with startColor and rounds only the top corners by 20dp.
 */
fun View.profileTabBackgroundColor(startColor: Int) {

    val shapeDrawable = ShapeDrawable()
    val outer = FloatArray(8)

    run {
        for (i in 0 until 8) {
            // RoundRectShape reads its radii as x/y pairs in the order top-left, top-right,
            // bottom-right, bottom-left. i/2 is 0 or 1 only for indices 0 to 3, so only the two
            // top corners get 20dp and the rest get 0.
            val r = when (i / 2) {
                0 -> ScreenUtils.dpToPx(20).toFloat()
                1 -> ScreenUtils.dpToPx(20).toFloat()
                else -> 0.0f
            }
            outer[i] = r
        }
    }
    val inner = FloatArray(8)

    run {
        for (i in 0 until 8) {
            val r = when (i / 2) {
                0 -> ScreenUtils.dpToPx(20).toFloat()
                1 -> ScreenUtils.dpToPx(20).toFloat()
                else -> 0.0f
            }
            inner[i] = r
        }
    }
    shapeDrawable.shape = RoundRectShape(outer, null, inner)
    shapeDrawable.paint.color = startColor
    this.background = shapeDrawable
}

/**
 * Color.parseColor throws IllegalArgumentException on a string it cannot parse.
 */
fun View.backgroundColorString(colorString: String) {
    this.setBackgroundColor(
        Color.parseColor(
            colorString
        )
    )
}

/**
 * Same as the Int overload, except the color is parsed from a string, so an unparsable string
 * throws here.
 */
fun View.profileTabBackgroundColor(color: String) {
    val shapeDrawable = ShapeDrawable()
    val outer = FloatArray(8)

    run {
        for (i in 0 until 8) {
            val r = when (i / 2) {
                0 -> ScreenUtils.dpToPx(20).toFloat()
                1 -> ScreenUtils.dpToPx(20).toFloat()
                else -> 0.0f
            }
            outer[i] = r
        }
    }
    val inner = FloatArray(8)

    run {
        for (i in 0 until 8) {
            val r = when (i / 2) {
                0 -> ScreenUtils.dpToPx(20).toFloat()
                1 -> ScreenUtils.dpToPx(20).toFloat()
                else -> 0.0f
            }
            inner[i] = r
        }
    }
    shapeDrawable.shape = RoundRectShape(outer, null, inner)
    shapeDrawable.paint.color = Color.parseColor(color)
    this.background = shapeDrawable
}

/**
 * Writes the height in pixels straight into the existing params, so the view must already have
 * layout params.
 */
fun View.setHeight(px: Int) {
    val params = layoutParams
    params.height = px
    layoutParams = params
}

fun View.setWidth(px: Int) {
    val params = layoutParams
    params.width = px
    layoutParams = params
}

fun View.setWidthAndHeight(width: Int, height: Int) {
    val params = layoutParams
    params.width = width
    params.height = height
    layoutParams = params
}

/**
 * Sets the four margins and a FrameLayout gravity: LEFT, or TOP|RIGHT when isGravityLeft is false.
 */
fun View.setMarginPxAndGravity(
    pxLeft: Int,
    pxTop: Int,
    pxRight: Int,
    pxBottom: Int,
    isGravityLeft: Boolean
) {
    // Any failed cast is caught and printed. If the FrameLayout cast fails, the margin fields have
    // already been written on the params object, but the params are never assigned back.
    try {
        if (layoutParams == null) return
        (layoutParams as ViewGroup.MarginLayoutParams).let {

            it.leftMargin = pxLeft
            it.topMargin = pxTop
            it.rightMargin = pxRight
            it.bottomMargin = pxBottom

            (it as FrameLayout.LayoutParams).gravity =
                if (isGravityLeft) Gravity.LEFT else Gravity.TOP or Gravity.RIGHT
            layoutParams = it
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun View.setMarginBottomPx(px: Int) {
    (this.layoutParams as ViewGroup.MarginLayoutParams).apply {
        bottomMargin = px
        this@setMarginBottomPx.layoutParams = this@apply
    }
}

/**
 * Converts the Int to a Float and hands it to the Float overload, which does the work through
 * ViewUtils.
 */
fun View.radius(radius: Int) {
    radius(radius.toFloat())
}

fun View.radius(radius: Float) {
    ViewUtils.setClipViewCornerRadius(this, radius)
}

fun View.gradientBackgroundLeft2Right(
    colors: IntArray,
    radius: Float = 0f,
    strokeWidth: Float = 0f,
    strokeColor: Int = ResourceUtils.getColor(R.color.transparent)
) {
    gradientBackground(
        GradientDrawable.Orientation.LEFT_RIGHT,
        colors, radius, strokeWidth, strokeColor
    )
}

fun View.gradientBackgroundLeftTop2RightBottom(
    colors: IntArray,
    radius: Float = 0f,
    strokeWidth: Float = 0f,
    strokeColor: Int = ResourceUtils.getColor(R.color.transparent)
) {
    gradientBackground(
        GradientDrawable.Orientation.TL_BR,
        colors, radius, strokeWidth, strokeColor
    )
}

fun View.gradientBackgroundTop2Bottom(
    colors: IntArray,
    radius: Float = 0f,
    strokeWidth: Float = 0f,
    strokeColor: Int = ResourceUtils.getColor(R.color.transparent)
) {
    gradientBackground(
        GradientDrawable.Orientation.TOP_BOTTOM,
        colors, radius, strokeWidth, strokeColor
    )
}

/**
 * Shared by the three oriented wrappers above. Radius and strokeWidth are in dp; each is converted
 * to pixels and applied only when it is greater than zero.
 */
fun View.gradientBackground(
    orientation: GradientDrawable.Orientation,
    colors: IntArray,
    radius: Float = 0f,
    strokeWidth: Float = 0f,
    strokeColor: Int = ResourceUtils.getColor(R.color.transparent)
) {

    val gradientDrawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        setOrientation(orientation) //渐变方向
        gradientType = GradientDrawable.LINEAR_GRADIENT //颜色渐变模式
        setColors(colors)
        if (strokeWidth > 0f) {
            // The stroke width is converted from dp to whole pixels before it is passed to
            // setStroke.
            setStroke(ScreenUtils.dpToPx(strokeWidth), strokeColor)
        }
        if (radius > 0f) cornerRadius = ScreenUtils.dpToPx(radius).toFloat()
    }
    background = gradientDrawable
}

/**
 * Vertical two-color gradient from the top edge to the bottom edge, using the first two color
 * strings in the list. The list must hold at least one entry, because list[0] is read without a
 * check.
 */
fun View.setLinearGradientLongArray(list: ArrayList<String>, radiusDp: Int) {
    val paintDrawable = PaintDrawable()
    paintDrawable.shape = RectShape()
    // A single entry is appended to the caller's own list, so list[1] exists and the background
    // becomes one solid color.
    if (list.size < 2) {
        list.add(list[0])
    }
    paintDrawable.shaderFactory = object : ShapeDrawable.ShaderFactory() {
        override fun resize(width: Int, height: Int): Shader {
            return LinearGradient(
                0f,
                0f,
                0f,
                height.toFloat(),
                intArrayOf(Color.parseColor(list[0]), Color.parseColor(list[1])),
                floatArrayOf(0f, 1f),
                Shader.TileMode.REPEAT
            )
        }
    }
    // The corner radius is always set, even when radiusDp is 0.
    paintDrawable.setCornerRadius(ScreenUtils.dpToPx(radiusDp).toFloat())
    this.background = paintDrawable
}

fun View.longClick(onLongClickListener: View.OnLongClickListener?) {
    ViewUtils.longClicks(this, onLongClickListener)
}

fun View.gc() {
    ViewUtils.gc(this)
}

fun View.click(onClickListener: View.OnClickListener?) {
    ViewUtils.clicks(this, onClickListener)
}

fun View.removeExistingOverlayInView(viewId: Int) {
    ViewUtils.removeExistingOverlayInView(this, viewId)
}

/**
 * True only for VISIBLE; both INVISIBLE and GONE count as not visible.
 */
fun View.isVisible() = this.visibility == View.VISIBLE

fun View.visible() {
    this.visibility = View.VISIBLE
}

/** The same as visible(). */
fun View.show() {
    this.visibility = View.VISIBLE
}

/** Visible when isShow is true, otherwise gone. */
fun View.show(isShow: Boolean) {
    // False means GONE rather than INVISIBLE, so the view also gives up its space in the layout.
    this.visibility = if (isShow) View.VISIBLE else View.GONE
}

fun View.invisible() {
    // INVISIBLE hides the view but keeps its space in the layout, unlike gone().
    this.visibility = View.INVISIBLE
}

fun View.gone() {
    this.visibility = View.GONE
}
