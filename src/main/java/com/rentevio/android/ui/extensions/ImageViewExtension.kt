/*
 * Loads images into ImageView objects through Glide extension functions. Each function first
 * returns early when AppUtils.isContextIsLive rejects the view's context, and every one except
 * setVideoImageNeedCallBack passes the address through ImageThumbnailUtils.imageUrlWithQuality
 * before loading. setImage is the configurable path: it gathers size override, placeholder, error
 * image and a MultiTransformation list into one RequestOptions, and setCircleImage and
 * setComplexImage delegate to it. The other functions are fixed variants that reuse the current
 * bitmap as placeholder or report results through callbacks, and every listener returns false so
 * Glide still shows the result or error drawable itself.
 */
package com.rentevio.android.ui.extensions

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.rentevio.android.R
import com.rentevio.android.data.model.ComplexImage
import com.rentevio.android.ui.view.RoundCorner
import com.rentevio.android.utils.AppUtils
import com.rentevio.android.utils.ImageThumbnailUtils
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.ViewUtils
import java.util.Locale

/**
 * Loads with no scaling or placeholder options and calls success with the finished drawable;
 * failures are not reported to the caller.
 */
fun ImageView.setImageSimple(url: String?, success: (Drawable) -> Unit = {}) {
    if (AppUtils.isContextIsLive(context).not()) return
    val newUrl = ImageThumbnailUtils.imageUrlWithQuality(url)
    Glide
        .with(this)
        .load(newUrl)
        .addListener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                // Returning false leaves failure handling to Glide, so the request ends as it
                // would without a listener.
                return false
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // success runs only for a non-null resource, and because false is returned Glide
                // still sets the drawable into the view afterwards.
                resource?.let { success(it) }
                return false
            }
        })
        .into(this)
}

fun ImageView.setImageCenterCrop(url: String?) {
    if (AppUtils.isContextIsLive(context).not()) return
    val newUrl = ImageThumbnailUtils.imageUrlWithQuality(url)
    Glide
        .with(this)
        .load(newUrl)
        .centerCrop()
        .into(this)
}

fun ImageView.setImageFitCenter(url: String?) {
    if (AppUtils.isContextIsLive(context).not()) return
    val newUrl = ImageThumbnailUtils.imageUrlWithQuality(url)
    Glide
        .with(this)
        .load(newUrl)
        .fitCenter()
        .into(this)
}

fun ImageView.setImagePlaceholderSelf(url: String?) {
    if (AppUtils.isContextIsLive(context).not()) return
    val newUrl = ImageThumbnailUtils.imageUrlWithQuality(url)
    // The drawable is read before the request starts, so it is the image the view showed before
    // this call.
    val oldDrawable = drawable
    val options = RequestOptions()
    // Only a BitmapDrawable is kept as placeholder, so the previous picture stays on screen until
    // the new one arrives; any other drawable type, or none, gives a request without a
    // placeholder.
    oldDrawable.takeIf { it != null && it is BitmapDrawable }?.let { options.placeholder(it) }
    Glide
        .with(this)
        .load(newUrl)
        .apply(options)
        .into(this)
}

fun ImageView.setImageCenterCropPlaceholderSelf(url: String?) {
    if (AppUtils.isContextIsLive(context).not()) return
    val newUrl = ImageThumbnailUtils.imageUrlWithQuality(url)
    val oldDrawable = drawable
    val options = RequestOptions()
    // Same placeholder rule as setImagePlaceholderSelf, combined with centerCrop on the loaded
    // image.
    oldDrawable.takeIf { it != null && it is BitmapDrawable }?.let { options.placeholder(it) }
    Glide
        .with(this)
        .load(newUrl)
        .centerCrop()
        .apply(options)
        .into(this)
}

fun ImageView.setImageFitCenterPlaceholderSelf(url: String?) {
    if (AppUtils.isContextIsLive(context).not()) return
    val newUrl = ImageThumbnailUtils.imageUrlWithQuality(url)
    val oldDrawable = drawable
    val options = RequestOptions()
    // Same placeholder rule as setImagePlaceholderSelf, combined with fitCenter on the loaded
    // image.
    oldDrawable.takeIf { it != null && it is BitmapDrawable }?.let { options.placeholder(it) }
    Glide
        .with(this)
        .load(newUrl)
        .fitCenter()
        .apply(options)
        .into(this)
}

/**
 * 加载图片（也可以用来加载动图）
 * @param url 图片路径，可为本地路径，可为网络路径，可为资源id转成的路径
 * @param circle 是否为圆形头像
 * @param radiusDp 圆角半径，单位为dp，若不做圆角处理，传<=0
 * @param scaleType 填充类型
 * @param placeholderResId 占位图
 * @param errorResId 加载失败图片
 */
fun ImageView.setImage(
    url: String?,
    circle: Boolean = false,
    radiusDp: Int = 0,
    scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP,
    placeholderResId: Int = R.drawable.shape_defalut_feedimage_placeholder,
    errorResId: Int = R.drawable.shape_defalut_feedimage_placeholder,
    sizeOverride: Boolean = false,
    overrideWidth: Int = 0,
    overrideHeight: Int = 0,
    loadSuccess: (() -> Unit) = {},
    loadFail: (() -> Unit) = {}
) {
    if (AppUtils.isContextIsLive(context).not()) return
    val newUrl = ImageThumbnailUtils.imageUrlWithQuality(url)
    var imageRequest: Any = newUrl
    val isGif = newUrl.lowercase(Locale.ROOT).contains(".gif")
    val requestOptionList = ArrayList<Transformation<Bitmap>>()
    val imageBuilder =
        Glide.with(this).apply { if (isGif) asGif() }

    // #866bff
    if (newUrl.startsWith("#")) {
        val drawable = ColorDrawable()
        drawable.color = Color.parseColor(newUrl)
        imageRequest = drawable
    }
    val builder = imageBuilder
        .load(imageRequest)
        .diskCacheStrategy(DiskCacheStrategy.ALL)

    val options = RequestOptions()
    // The size override applies only when requested and both sides are positive, so
    // sizeOverride=true with overrideHeight=0 loads at the default size.
    if (sizeOverride && overrideWidth > 0 && overrideHeight > 0) {
        options.override(overrideWidth, overrideHeight)
    }
    // Only these three scale types add a transformation; any other type, such as FIT_XY, adds
    // nothing here.
    when (scaleType) {
        ImageView.ScaleType.CENTER_CROP -> requestOptionList.add(CenterCrop())
        ImageView.ScaleType.FIT_CENTER -> requestOptionList.add(FitCenter())
        ImageView.ScaleType.CENTER_INSIDE -> requestOptionList.add(CenterInside())
        else -> {}
    }

    // Int.MAX_VALUE is the marker for no placeholder, which setCircleImage and setComplexImage use
    // by default.
    if (placeholderResId != Int.MAX_VALUE) options.placeholder(placeholderResId)

    // circle takes precedence over radiusDp: circle=true with radiusDp=8 gives only CircleCrop,
    // and rounding runs after the scale transformation because it is added later to the list.
    if (circle) {
        requestOptionList.add(CircleCrop())
    } else if (radiusDp > 0) {
        requestOptionList.add(RoundedCorners(ScreenUtils.dpToPx(radiusDp)))
    }

    // Int.MAX_VALUE likewise means no error image, so a failed load leaves Glide's default
    // behaviour.
    if (errorResId != Int.MAX_VALUE) options.error(errorResId)

    // MultiTransformation is applied only when the list has entries, for example scaleType FIT_XY
    // with no circle and radiusDp 0 applies no transformation.
    if (requestOptionList.isNotEmpty()) {
        val multi = MultiTransformation(requestOptionList)
        options.transform(multi)
    }

    builder.apply(options).addListener(object : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            // loadFail runs before Glide shows the error drawable, since false is returned.
            loadFail()
            return false
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            loadSuccess()
            return false
        }

    }).into(this)
}

/**
 * 设置图片,用于圆角图片
 * @param uri 图片路径，可为本地路径，可为网络路径，可为资源id转成的路径
 * @param widht 图片宽度
 * @param height 图片高度
 *  @param scaleType 填充类型， 暂支持CENTER_CROP，FIT_CENTER，CENTER_INSIDE
 * @param leftTop 左上角圆角半径
 * @param rightTop 右上角圆角半径
 * @param rightBottom 右下角圆角半径
 * @param leftBottom 左下角圆角半径
 */
fun ImageView.setRoundCornerImage(
    uri: String?, gif: Boolean, widht: Int, height: Int, scaleType: ImageView.ScaleType,
    leftTop: Int, rightTop: Int, rightBottom: Int, leftBottom: Int
) {
    if (AppUtils.isContextIsLive(context).not()) return
    val newUrl = ImageThumbnailUtils.imageUrlWithQuality(uri)
    var imageRequest: Any = newUrl
    // An explicit gif=true wins; otherwise the ".gif" check on the lower-cased address decides.
    val isGifImage = if (gif) gif else newUrl.lowercase(Locale.ROOT).contains(".gif")
    val requestOptions = ArrayList<Transformation<Bitmap>>()
    val imageBuilder =
        Glide.with(this).apply { if (isGifImage) asGif() }

    // #866bff
    if (newUrl.startsWith("#")) {
        val drawable = ColorDrawable()
        drawable.color = Color.parseColor(newUrl)
        imageRequest = drawable
    }
    val builder = imageBuilder.load(imageRequest)

    val options = RequestOptions()
    // The size is always overridden with the given width and height, unlike setImage, which checks
    // them first.
    options.override(widht, height)
    when (scaleType) {
        ImageView.ScaleType.CENTER_CROP -> requestOptions.add(CenterCrop())
        ImageView.ScaleType.FIT_CENTER -> requestOptions.add(FitCenter())
        ImageView.ScaleType.CENTER_INSIDE -> requestOptions.add(CenterInside())
        else -> {}
    }
    // RoundCorner is added after the scale transformation so corners are cut from the already
    // scaled bitmap; this request sets no placeholder, error image or listener.
    requestOptions.add(RoundCorner(leftTop, rightTop, rightBottom, leftBottom))
    val multi = MultiTransformation(requestOptions)
    options.transform(multi)

    builder.apply(options).into(this)
}

/**
 * 加载圆形头像
 * @param uri 图片路径，可为本地路径，可为网络路径，可为资源id转成的路径
 */
fun ImageView.setCircleImage(
    uri: String?
) {
    if (AppUtils.isContextIsLive(context).not()) return
    // Int.MAX_VALUE for both resource ids turns off placeholder and error image in setImage,
    // leaving only CENTER_CROP plus CircleCrop.
    setImage(uri, true, 0, ImageView.ScaleType.CENTER_CROP, Int.MAX_VALUE, Int.MAX_VALUE)
}

fun ImageView.setVideoImageNeedCallBack(
    uri: String, successFunc: () -> Unit
) {
    // Unlike the other loaders, uri is handed to Glide as given, without imageUrlWithQuality.
    if (AppUtils.isContextIsLive(context).not()) return

    val requestOptions = ArrayList<Transformation<Bitmap>>()
    val builder = Glide.with(this).load(uri)
        .addListener(object : RequestListener<Drawable?> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable?>?,
                isFirstResource: Boolean
            ): Boolean {
                return false
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable?>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // successFunc runs once the image is ready, and Glide still sets it into the view
                // because false is returned.
                successFunc()
                return false
            }
        })

    val options = RequestOptions()

    requestOptions.add(CenterCrop())

    options.placeholder(R.drawable.shape_defalut_feedimage_placeholder)

    options.error(R.drawable.shape_defalut_feedimage_placeholder)

    // The list always holds exactly one CenterCrop here, so MultiTransformation wraps a single
    // step.
    val multi = MultiTransformation(requestOptions)
    options.transform(multi)
    builder.apply(options).into(this)
}

fun ImageView.setComplexImage(
    source: ComplexImage, radius: Int = 0, circle: Boolean = false,
    resId: Int = Int.MAX_VALUE, errorResId: Int = Int.MAX_VALUE,
) {
    if (AppUtils.isContextIsLive(context).not()) return
    // A non-empty local value takes priority over source.uri: an "http" value is used as an
    // address, anything else is treated as a file path and converted by
    // ResourceUtils.getUriFromFilePath.
    val uri =
        if (TextUtils.isEmpty(source.local)) {
            source.uri
        } else if (source.local.startsWith("http")) {
            source.local
        } else {
            ResourceUtils.getUriFromFilePath(source.local)
        }

    // radius is passed as setImage's radiusDp, and the Int.MAX_VALUE defaults of resId and
    // errorResId mean no placeholder or error image unless the caller supplies them.
    setImage(uri, circle, radius, ImageView.ScaleType.CENTER_CROP, resId, errorResId)
}

fun ImageView.feedImage(
    url: String?, radius: Int = 0,
    placeholderResId: Int = R.drawable.shape_defalut_feedimage_placeholder,
    errorResId: Int = R.drawable.shape_defalut_feedimage_placeholder,
    sizeOverride: Boolean = false,
    overrideWidth: Int = 0,
    overrideHeight: Int = 0,
    loadSuccess: (() -> Unit) = {},
    loadFail: (() -> Unit) = {}
) {
    if (AppUtils.isContextIsLive(context).not()) return
    // Corners are rounded by the ViewUtils call on the view itself rather than by a Glide
    // transformation, so the bitmap keeps square corners.
    ViewUtils.setClipViewCornerRadius(this, radius)
    val newUrl = ImageThumbnailUtils.imageUrlWithQuality(url)
    val builder = Glide
        .with(this)
        .load(newUrl)
        .diskCacheStrategy(DiskCacheStrategy.ALL)

    if (sizeOverride && overrideWidth > 0 && overrideHeight > 0) {
        // The override is applied to the same builder before centerCrop, under the same
        // all-positive rule as setImage.
        builder.override(overrideWidth, overrideHeight)
    }

    builder.centerCrop()
        .placeholder(placeholderResId)
        .error(errorResId)
        .addListener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                // loadFail is called first, then Glide shows errorResId because false is returned.
                loadFail()
                return false
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                loadSuccess()
                return false
            }
        }).into(this)
}
