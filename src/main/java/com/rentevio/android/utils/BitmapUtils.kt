/*
 * Bitmap helpers. Most take the bitmaps they are given and return a new bitmap or the input
 * itself. Saving, blurring and downloading instead start coroutines on GlobalScope, tied to no
 * screen, and report back through callbacks. A SaveParams object carries one save: the save
 * functions mark it as a picture or a video and pass it to runSaveImage or the package-level
 * saveVideoToFile, and every change to its loading box is posted to the activity's UI thread. A
 * picture from elsewhere is turned into an app-stored one by netImage2IslandImage, which uses
 * netImage2LocalImage and then FileUploader.
 */
package com.rentevio.android.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.util.Base64
import androidx.palette.graphics.Palette
import com.rentevio.android.data.model.ComplexImage
import com.rentevio.android.http.FileUploader
import com.rentevio.android.http.ImageUploadCallback
import com.rentevio.android.ui.dialog.LoadingDialog
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Bitmap work: saving pictures and videos to the album (with runSaveImage and saveVideoToFile),
 * writing bitmaps to files, and the scaling, blurring and colouring the screens need.
 */
object BitmapUtils {

    /**
     * What to save and how. Saving always goes to the album (needSaveToAlbum, needAddToGallery and
     * copyToPublicPath all say so). isWatermark puts the app's mark on a saved picture. showTips
     * (also called needToast, toast) shows a toast with the result. A loading box stays up while
     * saving, showing the download progress of a remote video. successCallback runs on the main
     * thread once the file is in the album.
     */
    open class SaveParams(
        val activity: Activity,
        var url: String,
        val needSaveToAlbum: Boolean = true,
        val isWatermark: Boolean = false,
        val showTips: Boolean = true,
        var isVideo: Boolean = false
    ) {
        /**
         * Through this constructor a single Boolean sets only needSaveToAlbum; isWatermark,
         * showTips and isVideo keep their defaults.
         */
        constructor(activity: Activity, url: String, needAddToGallery: Boolean) :
            this(activity, url, needSaveToAlbum = needAddToGallery)

        constructor(
            activity: Activity, url: String,
            needSaveToAlbum: Boolean = true, needWaterMark: Boolean, needToast: Boolean = true
        ) : this(activity, url, needSaveToAlbum, isWatermark = needWaterMark, showTips = needToast)

        /**
         * Here the second Boolean is the toast switch, and isWatermark keeps its default of false.
         */
        constructor(activity: Activity, url: String, copyToPublicPath: Boolean, toast: Boolean) :
            this(activity, url, needSaveToAlbum = copyToPublicPath, showTips = toast)

        /**
         * Created by showLoading and cleared by dismissDialog, both on the UI thread, so at most
         * one loading box is held at a time.
         */
        private var loadingDialog: LoadingDialog? = null

        /** Download progress in percent, shown in the loading box. */
        var progress: Int = 0
            set(value) {
                field = value
                // Whatever thread sets progress, the dialog text changes on the UI thread; with no
                // dialog showing, only the number is stored.
                onMain { loadingDialog?.setContent("$value%") }
            }

        open fun successCallback() {}

        fun showLoading() {
            onMain {
                // Checked inside the UI-thread block, so two quick calls still make one dialog,
                // and an activity that is no longer live gets none.
                if (loadingDialog == null && AppUtils.isActivityIsLive(activity)) {
                    loadingDialog = LoadingDialog(activity).also { it.show() }
                }
            }
        }

        fun dismissDialog() {
            onMain {
                // Dismissing is skipped for an activity that is no longer live, but the reference
                // is dropped anyway so a later showLoading can open a new box.
                loadingDialog?.let { if (AppUtils.isActivityIsLive(activity)) it.dismiss() }
                loadingDialog = null
            }
        }

        fun success() {
            if (showTips) ToastUtil.toast(if (isVideo) "视频已保存到相册" else "图片已保存到相册")
            // Posted to the UI thread whatever thread called success, so an override may touch
            // views.
            onMain { successCallback() }
        }

        fun fail() {
            if (showTips) ToastUtil.toast("保存失败")
        }

        private fun onMain(block: () -> Unit) {
            // runOnUiThread runs the block at once when already on the UI thread and posts it
            // otherwise.
            activity.runOnUiThread(block)
        }
    }

    /** Downloads (or reads) the picture and saves it to the album; see runSaveImage. */
    fun saveImageToFile(saveParams: SaveParams) {
        // Returns at once; the save runs in a coroutine started on the main dispatcher.
        GlobalScope.launch(Dispatchers.Main) { runSaveImage(saveParams) }
    }

    /** Downloads (or reads) the video and saves it to the album; see saveVideoToFile. */
    fun saveVideoToFile(saveParams: SaveParams) {
        // Set before the launch, so the toast in success speaks of a video.
        saveParams.isVideo = true
        // Qualified with its package so it reaches the top-level saveVideoToFile; unqualified
        // inside this object, the name would pick this member and call itself forever.
        GlobalScope.launch(Dispatchers.Main) { com.rentevio.android.utils.saveVideoToFile(saveParams) }
    }

    /**
     * The picture format read from the file's content, as a file extension, e.g. "jpeg", "png",
     * "gif"; "" when the file is no picture.
     */
    fun getMimeType(filePath: String): String {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // With inJustDecodeBounds only the header is read and no pixels are allocated; outMimeType
        // such as "image/jpeg" becomes "jpeg", and it stays null when the file can't be decoded.
        BitmapFactory.decodeFile(filePath, options)
        return options.outMimeType?.substringAfter('/') ?: ""
    }

    fun bitmap2Jpeg(bitmap: Bitmap, filePath: String) {
        // PNG is lossless, so the 100 passed for it is ignored by the encoder; JPEG's 90 does
        // change the output.
        write(bitmap, filePath, Bitmap.CompressFormat.JPEG, 90)
    }

    fun bitmap2Png(bitmap: Bitmap, filePath: String) {
        write(bitmap, filePath, Bitmap.CompressFormat.PNG, 100)
    }

    private fun write(bitmap: Bitmap, filePath: String, format: Bitmap.CompressFormat, quality: Int) {
        val file = File(filePath)
        // Creates missing folders and overwrites an existing file; use closes the stream even if
        // compress throws.
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(format, quality, it) }
    }

    /** A picture given as base64 text (optionally a "data:image/...;base64," uri); null when it is none. */
    fun base64ToBitmap(base64: String?): Bitmap? {
        if (base64.isNullOrEmpty()) return null
        return try {
            // substringAfter returns the whole text when there is no "base64," marker, so plain
            // base64 is decoded whole. Malformed base64 throws IllegalArgumentException, caught
            // below; bytes that are no picture make decodeByteArray return null.
            val bytes = Base64.decode(base64.substringAfter("base64,"), Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /** Scales the picture to cover width x height, keeping its shape, and cuts the middle out. */
    fun zoomCutBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        // The larger ratio makes the scaled picture cover both sides; e.g. 400x200 into 100x100
        // gives max(0.25, 0.5) = 0.5, so a 200x200 area is cut from x = 100, y = 0 and scaled to
        // 100x100.
        val scale = max(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
        // min keeps a rounded size from running past the picture's edge.
        val cropWidth = min(bitmap.width, (width / scale).roundToInt())
        val cropHeight = min(bitmap.height, (height / scale).roundToInt())
        val cropped = Bitmap.createBitmap(
            bitmap, (bitmap.width - cropWidth) / 2, (bitmap.height - cropHeight) / 2, cropWidth, cropHeight
        )
        return Bitmap.createScaledBitmap(cropped, width, height, true)
    }

    /** Scales the picture, keeping its shape, to fit inside width x height. */
    fun zoomImage4Ratio(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        // The smaller ratio makes both sides fit; e.g. 400x200 into 100x100 gives 0.25 and a
        // 100x50 result.
        val scale = min(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
        // max(1, ...) keeps a very thin picture from scaling to 0 px, which createScaledBitmap
        // rejects.
        return Bitmap.createScaledBitmap(
            bitmap, max(1, (bitmap.width * scale).roundToInt()), max(1, (bitmap.height * scale).roundToInt()), true
        )
    }

    /**
     * The picture made large enough for the mark: when the mark with its margins (right, bottom,
     * and the same again on the other side) does not fit, the picture is scaled up, keeping its
     * shape, until it does; otherwise it is returned as it is.
     */
    fun zoomImage4WaterMark(bitmap: Bitmap, watermark: Bitmap, paddingRight: Int, paddingBottom: Int): Bitmap {
        // The mark plus a margin on each side must fit; e.g. a 100x40 mark with paddings 20 and 10
        // on a 100x100 picture gives max(140/100, 60/100) = 1.4, so the picture becomes 140x140.
        val scale = max(
            (watermark.width + 2f * paddingRight) / bitmap.width,
            (watermark.height + 2f * paddingBottom) / bitmap.height
        )
        // The same object is returned, not a copy, so callers must not recycle it separately from
        // the input.
        if (scale <= 1f) return bitmap
        return Bitmap.createScaledBitmap(
            bitmap, (bitmap.width * scale).roundToInt(), (bitmap.height * scale).roundToInt(), true
        )
    }

    /** A copy of the picture with the mark drawn in its bottom right corner, inside the margins. */
    fun watermark(bitmap: Bitmap?, watermark: Bitmap?, paddingRight: Int, paddingBottom: Int): Bitmap? {
        if (bitmap == null || watermark == null) return null
        // A mutable ARGB_8888 copy is made because a Canvas can draw only into a mutable bitmap;
        // the input stays untouched, and a failed copy gives null.
        val result = bitmap.copy(Bitmap.Config.ARGB_8888, true) ?: return null
        // The offsets are the picture's size minus the mark's size minus the padding; after
        // zoomImage4WaterMark they are at least the paddings, never negative.
        Canvas(result).drawBitmap(
            watermark,
            (result.width - watermark.width - paddingRight).toFloat(),
            (result.height - watermark.height - paddingBottom).toFloat(),
            null
        )
        return result
    }

    /** A copy of the picture with its corners rounded to the radius in px. */
    fun getRoundedCornerBitmap(bitmap: Bitmap, radius: Int): Bitmap {
        val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The rounded rectangle is drawn first as a mask; SRC_IN then keeps the picture only where
        // the mask is opaque, so drawing the picture first would give the wrong result.
        canvas.drawRoundRect(RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()), radius.toFloat(), radius.toFloat(), paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        return result
    }

    /**
     * The shape of the picture filled with a gradient running from startColor at the top right to
     * endColor at the bottom left; the picture's alpha is kept, its colours are replaced.
     */
    fun bgColorLineGradientColorRightTop2LeftBottom(startColor: Int, endColor: Int, bitmap: Bitmap): Bitmap {
        val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        // The picture is drawn first to be the destination whose alpha SRC_IN keeps.
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The gradient line runs from (width, 0) to (0, height); CLAMP holds the end colours
        // beyond it.
        paint.shader = LinearGradient(
            bitmap.width.toFloat(), 0f, 0f, bitmap.height.toFloat(), startColor, endColor, Shader.TileMode.CLAMP
        )
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawRect(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat(), paint)
        return result
    }

    /**
     * The picture's colour as the app stores colours (0xRRGGBB): the colours of its palette,
     * averaged by how much of the picture each covers, made fit for a background
     * (ColorUtilsJava.handHsv).
     */
    fun handlerColor(bitmap: Bitmap): Long {
        // Each swatch's population is the number of pixels it stands for, which serves as its
        // weight below.
        val swatches = Palette.from(bitmap).generate().swatches
        val total = swatches.sumOf { it.population }
        // With no swatches the total is 0, so black goes through the same adjustment instead of
        // dividing by zero.
        if (total == 0) return ColorUtilsJava.getPatternColor(ColorUtilsJava.handHsv(Color.BLACK))
        // Weighted mean per channel; e.g. a red swatch (255,0,0) of population 3 and a blue one
        // (0,0,255) of population 1 give (191.25, 0, 63.75), truncated to rgb(191, 0, 63) on the
        // next lines.
        val red = swatches.sumOf { ColorUtilsJava.getR(it.rgb).toDouble() * it.population } / total
        val green = swatches.sumOf { ColorUtilsJava.getG(it.rgb).toDouble() * it.population } / total
        val blue = swatches.sumOf { ColorUtilsJava.getB(it.rgb).toDouble() * it.population } / total
        val average = Color.rgb(red.toInt(), green.toInt(), blue.toInt())
        return ColorUtilsJava.getPatternColor(ColorUtilsJava.handHsv(average))
    }

    /**
     * Blurs a reduced copy of the picture off the main thread (three box blurs of the radius in
     * px, which come close to a gaussian one) and hands it to the callback on the main thread;
     * null when the picture can't be read.
     */
    fun fastblur(bitmap: Bitmap, radius: Int, callback: (Bitmap?) -> Unit) {
        // The blur runs on the default (CPU) dispatcher, and the input bitmap is only read, never
        // changed.
        GlobalScope.launch(Dispatchers.Default) {
            val result = try {
                blur(bitmap, radius)
            } catch (e: Exception) {
                LogUtils.e(e)
                null
            }
            // The callback always runs on the main thread, with null when blurring threw.
            withContext(Dispatchers.Main) { callback(result) }
        }
    }

    private fun blur(bitmap: Bitmap, radius: Int): Bitmap {
        // A quarter-size copy: the blur hides the lost detail and runs 16 times faster.
        val small = Bitmap.createScaledBitmap(
            bitmap, max(1, bitmap.width / 4), max(1, bitmap.height / 4), true
        ).copy(Bitmap.Config.ARGB_8888, true)
        // The radius shrinks by the same quarter as the picture, but never below 1; e.g. 20 gives
        // r = 5 and an 11-pixel window.
        val r = max(1, radius / 4)
        val w = small.width
        val h = small.height
        var pixels = IntArray(w * h)
        small.getPixels(pixels, 0, w, 0, 0, w, h)
        // Three rounds, each a horizontal and then a vertical pass, each pass reading the previous
        // pass's output.
        repeat(3) {
            pixels = boxBlur(pixels, w, h, r, horizontal = true)
            pixels = boxBlur(pixels, w, h, r, horizontal = false)
        }
        small.setPixels(pixels, 0, w, 0, 0, w, h)
        return small
    }

    /** Each pixel becomes the mean of the 2r+1 pixels around it along one axis (edges repeated). */
    private fun boxBlur(src: IntArray, w: Int, h: Int, r: Int, horizontal: Boolean): IntArray {
        val out = IntArray(src.size)
        val lines = if (horizontal) h else w
        val length = if (horizontal) w else h
        val window = 2 * r + 1
        for (line in 0 until lines) {
            // Indexes outside the line are clamped, so the edge pixel repeats as often as the
            // window needs.
            fun at(i: Int): Int {
                val p = i.coerceIn(0, length - 1)
                return if (horizontal) src[line * w + p] else src[p * w + line]
            }
            // Sums of the window centred on pixel 0 of the line, kept per channel.
            var a = 0; var red = 0; var g = 0; var b = 0
            for (i in -r..r) {
                val c = at(i)
                // ushr keeps alpha unsigned; the colour channels are shifted and masked to their
                // 0..255 byte.
                a += c ushr 24; red += (c shr 16) and 0xFF; g += (c shr 8) and 0xFF; b += c and 0xFF
            }
            for (i in 0 until length) {
                val index = if (horizontal) line * w + i else i * w + line
                // Integer division truncates; each sum is at most 255 x window, so it fits an Int.
                out[index] = ((a / window) shl 24) or ((red / window) shl 16) or ((g / window) shl 8) or (b / window)
                // Sliding the window one pixel: the pixel entering on the right is added and the
                // one leaving on the left is removed, so each pixel costs the same whatever r is.
                val add = at(i + r + 1)
                val remove = at(i - r)
                a += (add ushr 24) - (remove ushr 24)
                red += ((add shr 16) and 0xFF) - ((remove shr 16) and 0xFF)
                g += ((add shr 8) and 0xFF) - ((remove shr 8) and 0xFF)
                b += (add and 0xFF) - (remove and 0xFF)
            }
        }
        return out
    }

    /** Saves a remote picture as a file in the temp folder; the callback gets its path, or "" on failure. */
    fun netImage2LocalImage(url: String?, callback: (String) -> Unit) {
        if (url.isNullOrEmpty()) {
            callback("")
            return
        }
        // The file is named by the current time in milliseconds, with no extension.
        val path = PathUtils.getTempFolder() + System.currentTimeMillis()
        // The download runs on the IO dispatcher, off the caller's thread.
        GlobalScope.launch(Dispatchers.IO) { downloadNetImage(url, File(path), path, callback) }
    }

    /**
     * Turns a picture from elsewhere (e.g. a sign-in platform's avatar) into one stored by the app:
     * it is downloaded and uploaded, and the callback gets the app's url for it, on the main
     * thread. An empty url is passed back as it is; when downloading or uploading fails, the
     * callback gets the original url.
     */
    fun netImage2IslandImage(url: String?, callback: (String) -> Unit) {
        if (url.isNullOrEmpty()) {
            // A null url is passed back as "".
            callback(url ?: "")
            return
        }
        netImage2LocalImage(url) { path ->
            if (path.isEmpty()) {
                // An empty path means the download failed, so the caller gets its own url back.
                callback(url)
                return@netImage2LocalImage
            }
            val image = ComplexImage().apply {
                type = 0
                local = path
            }
            FileUploader.upload(1, arrayListOf(image), false, object : ImageUploadCallback {
                override fun onSuccess(data: List<ComplexImage>) {
                    // Only the first uploaded image matters; a missing or empty url falls back to
                    // the original one.
                    val uploaded = data.firstOrNull()?.downloadUrl
                    GlobalScope.launch(Dispatchers.Main) { callback(if (uploaded.isNullOrEmpty()) url else uploaded) }
                }

                override fun onFailed() {
                    // Upload failure also ends on the main thread with the original url.
                    GlobalScope.launch(Dispatchers.Main) { callback(url) }
                }

                override fun onProgress(index: Int) {}

                override fun onFinished() {}
            })
        }
    }
}
