/*
 * Reads and rewrites local image files. getImageProperties decodes only the header to get size and
 * MIME subtype, then adds EXIF rotation through readRotate. dealRotate uses that rotation to write
 * an upright JPEG copy, and compressImage uses the properties to refuse gifs and to scale. Copies
 * go into PathUtils' cache image folder under a millisecond timestamp name. Most failures are
 * caught and printed, so callers get the original path, null or default properties instead of an
 * exception.
 */
package com.rentevio.android.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import com.zxy.tiny.Tiny
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

object ImageUtils {

  /**
   * 获取图片属性（尺寸、格式、旋转角度）
   */
  fun getImageProperties(path: String?): ImageProperties {
    val imageProperties = ImageProperties()
    if (path.isNullOrEmpty()) {
      return imageProperties
    }

    val file = File(path)
    if (!file.exists()) {
      return imageProperties
    }

    try {
      val property: BitmapFactory.Options = BitmapFactory.Options()
      // A bounds-only decode fills outWidth, outHeight and outMimeType without allocating pixels.
      property.inJustDecodeBounds = true
      BitmapFactory.decodeFile(path, property)

      val height = property.outHeight
      val width = property.outWidth

      imageProperties.height = height
      imageProperties.width = width

      // 去掉 "image/" 前缀
      val outMimeType = property.outMimeType
      // If decoding failed, outMimeType is null and this throws. The catch then leaves format and
      // rotate at their defaults, while width and height have already been written.
      val format = outMimeType.substring(6, property.outMimeType.length)
      imageProperties.format = format

      val rotate = readRotate(path)
      imageProperties.rotate = rotate
    } catch (e: Throwable) {
      // ignore
      e.printStackTrace()
    }

    return imageProperties
  }

  /**
   * 返回的是顺时针角度数值
   */
  fun readRotate(path: String?): Int {
    if (path.isNullOrEmpty()) {
      return 0
    }

    var result = 0
    try {
      val exif = ExifInterface(path)
      // Only the three pure rotations map to degrees; mirrored orientations and unreadable files
      // give 0.
      val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
      result = when (orientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90
        ExifInterface.ORIENTATION_ROTATE_180 -> 180
        ExifInterface.ORIENTATION_ROTATE_270 -> 270
        else -> 0
      }
    } catch (e: Throwable) {
      // ignore
      e.printStackTrace()
    }

    return result
  }

  /**
   * 校正旋转问题，
   * 返回校正的目录
   */
  fun dealRotate(path: String?): String? {
    if (path.isNullOrEmpty()) {
      return path
    }

    val file = File(path)
    if (!file.exists()) {
      return path
    }

    val rotate = readRotate(path)
    if (rotate == 0) {
      return path
    }

    try {
      // If the decode fails, rotateBitmap returns null, so the !! below throws and the catch
      // returns the original path.
      val image = BitmapFactory.decodeFile(path)
      val bitmap = rotateBitmap(image, rotate)
      // 校正后图片替换
      val newPath = "${PathUtils.getCacheImageFolder()}img_${System.currentTimeMillis()}.jpg"
      val newImage = File(newPath)
      if (newImage.exists()) {
        newImage.delete()
      }
      newImage.createNewFile()

      val bos = BufferedOutputStream(FileOutputStream(newImage))
      bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, bos)
      bos.flush()
      bos.close()

      return newPath
    } catch (e: Throwable) {
      e.printStackTrace()
    }

    return path
  }

  fun rotateBitmap(bitmap: Bitmap?, rotate: Int): Bitmap? {
    if (bitmap == null) {
      return null
    }
    if (rotate == 0) {
      return bitmap
    }
    val matrix = Matrix()
    matrix.postRotate(rotate.toFloat()) // 旋转rotate度
    // For 90 and 270 degrees the returned bitmap has its width and height swapped.
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
  }

  /**
   * 压缩图片
   * @param path 原始路径
   * @param quality 压缩质量 (0-100)
   * targetWidth、targetHeight 为0时只做质量压缩
   */
  fun compressImage(path: String?, quality: Int, targetWidth: Int, targetHeight: Int): String? {
    if (path.isNullOrEmpty()) {
      return null
    }

    val file = File(path)
    if (!file.exists()) {
      return null
    }

    val imageProperties = getImageProperties(path)
    if (imageProperties.isGif) { // no gif
      return null
    }

    // 目标宽高为0时只做质量压缩，否则按比例缩放到目标尺寸内
    return if (targetWidth != 0 && targetHeight != 0) {
      try {
        val width = imageProperties.width
        val height = imageProperties.height
        var scaleWidth = (targetWidth.toFloat() / width)
        var scaleHeight = (targetHeight.toFloat() / height)
        // The smaller ratio makes the image fit inside the target and keep its aspect. For
        // 4000x3000 into 1080x1920 the ratios are 0.27 and 0.64, so 0.27 gives about 1080x810. An
        // image already smaller than the target gets a ratio above 1 and is enlarged.
        val scale = if (scaleWidth > scaleHeight) scaleHeight else scaleWidth

        val originBitmap = BitmapFactory.decodeFile(path)
        if (originBitmap != null) { //进行压缩
          val matrix = Matrix()
          matrix.postScale(scale, scale)
          val newBitmap = Bitmap.createBitmap(originBitmap, 0, 0, width, height, matrix, true)
          // 写入缓存目录
          val newPath = "${PathUtils.getCacheImageFolder()}img_${System.currentTimeMillis()}.jpg"
          val newImage = File(newPath)
          if (newImage.exists()) {
            newImage.delete()
          }
          newImage.createNewFile()

          val bos = BufferedOutputStream(FileOutputStream(newImage))
          newBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos)
          bos.flush()
          bos.close()

          newPath
        }else{
          null
        }
      } catch (e: Throwable) {
        e.printStackTrace()

        null
      }
    } else {
      val tiny = Tiny.FileCompressOptions()
      tiny.quality = quality
      // With sampling kept, Tiny leaves the dimensions alone and changes only the encoding
      // quality.
      tiny.isKeepSampling = true //原始采样（ 尺寸不变只做质压）
      val result = Tiny.getInstance()
        .source(path)
        .asFile()
        .withOptions(tiny)
        .compressSync()

      return result.outfile
    }
  }

  /**
   * 是否是GIF图片
   */
  fun isGif(path: String?): Boolean {
    // Decodes the file header again on every call.
    val imageProperties = getImageProperties(path)
    return imageProperties.isGif
  }
}
