/*
 * Saves the image at saveParams.url to the device gallery while a loading state is shown. The file
 * is fetched through Glide on a background dispatcher, and its type comes from a bounds-only
 * decode. Non-GIF images can be stamped with an asset watermark into a temp JPEG. The result is
 * then written through MediaStore on Android Q and later, or copied into the image folder before
 * that, and finally success or fail is reported.
 */
package com.rentevio.android.utils

import android.content.ContentValues
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.rentevio.android.utils.GifEncoder.AnimatedGifEncoder
import com.rentevio.android.utils.GifEncoder.GifDecoder

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun runSaveImage(saveParams: BitmapUtils.SaveParams) {
        // showLoading runs on the caller's dispatcher, before the work moves to
        // Dispatchers.Default.
        saveParams.showLoading()
        withContext(Dispatchers.Default) {
            var ext: String
            var file: File
            try {
                file =  Glide
                    .with(saveParams.activity)
                    .load(saveParams.url)
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get()
                File(PathUtils.getImageFolder()).mkdirs()
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                // Only the header is read, which fills outMimeType without allocating pixels.
                BitmapFactory.decodeFile(file.absolutePath, options)
                // Strip the "image/" prefix of the mime type
                ext = options.outMimeType.substring(6, options.outMimeType.length)
            } catch (e: Exception) {
                saveParams.fail()
                saveParams.dismissDialog()
                // Leaves the withContext block early, so nothing is saved and the later
                // dismissDialog call is not reached twice.
                return@withContext
            }
            try {
                // GIFs skip this whole branch and are saved unchanged.
                if (saveParams.isWatermark && !"gif".equals(ext, ignoreCase = true)) {
                    val bitmap = BitmapFactory.decodeStream(saveParams.activity.assets.open("watermark/watermark.png"))
                    val watermarkLogo =
                        BitmapUtils.zoomImage4Ratio(
                            bitmap,
                            90,
                            90
                        )
                    // The current time in milliseconds names the temp file inside the temp folder.
                    val tempPath: String = PathUtils.getTempFolder() + System.currentTimeMillis()
                    var imageFile: File? = null
                    try {
                        if ("gif".equals(ext, ignoreCase = true)) {
                            val encoder =
                                AnimatedGifEncoder()
                            val stream =
                                ByteArrayOutputStream()
                            encoder.start(stream)
                            val decoder = GifDecoder.decode(file.absolutePath)
                            encoder.setRepeat(0)
                            encoder.setDelay(decoder.getDelay(0))
                            val count = decoder.frameCount
                            for (i in 0 until count) {
                                val bitmapFrame = decoder.getFrame(i)
                                val bitmapResult = BitmapUtils.watermark(
                                    bitmapFrame,
                                    watermarkLogo,
                                    45,
                                    45
                                ) ?: throw Exception("watermark fail.")
                                encoder.addFrame(bitmapResult, false)
                            }
                            encoder.finish()
                            val os = FileOutputStream(tempPath)
                            stream.writeTo(os)
                            stream.flush()
                            os.flush()
                            stream.close()
                            os.close()
                        } else {
                            val bitmap1 = BitmapUtils.zoomImage4WaterMark(
                                BitmapFactory.decodeFile(file.absolutePath),
                                watermarkLogo,
                                45,
                                45
                            )
                            val bitmapResult = BitmapUtils.watermark(
                                bitmap1,
                                watermarkLogo,
                                45,
                                45
                            ) ?: throw Exception("watermark fail.")
                            // The stamped bitmap is written to tempPath via bitmap2Jpeg, while ext
                            // keeps the value read from the original.
                            BitmapUtils.bitmap2Jpeg(bitmapResult, tempPath)
                        }
                        imageFile = File(tempPath)
                        // file is switched to the temp copy only when it exists. Any exception in
                        // this block leaves file on the downloaded original, so the save continues
                        // without a watermark.
                        if (!imageFile.exists()) throw Exception("watermark bitmap2file fail.") else {
                            file = imageFile
                        }
                    } catch (e: Exception) {

                    }
                }
            } catch (e: Exception) {

            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    var mineType: String
                    // Extensions outside the listed ones, for example "webp", fall back to
                    // image/jpeg.
                    when (ext.lowercase(Locale.ROOT)) {
                        "jpeg", "jpg", "jpe", "jpz" -> mineType = "image/jpeg"
                        "png", "pnz" -> mineType = "image/png"
                        "gif" -> mineType = "image/gif"
                        else -> mineType = "image/jpeg"
                    }
                    val values = ContentValues(3)
                    // The display name is the current time in milliseconds, so each save gets a
                    // new entry.
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis())
                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
                    values.put(MediaStore.Images.Media.MIME_TYPE, mineType)

                    var insertUri: Uri? = null
                    // The external collection is used only when shared storage is mounted,
                    // otherwise the internal one.
                    insertUri = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                        saveParams.activity.contentResolver.insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    } else {
                        saveParams.activity.contentResolver.insert(
                            MediaStore.Images.Media.INTERNAL_CONTENT_URI, values)
                    }

                    // A null URI is turned into an exception so the catch below reports fail.
                    if (insertUri == null) throw Exception("imageUri null")
                    com.yalantis.ucropisland.util.FileUtils.writeFile(file, saveParams.activity.contentResolver.openOutputStream(insertUri))
                } else {
                    // For example, ext "png" gives a name such as "<image folder>123.png", with
                    // the millisecond time as the base name.
                    val imageFile1 = File(PathUtils.getImageFolder() + System.currentTimeMillis() + "." + ext)
                    imageFile1.createNewFile()
                    FileUtils.copyFile(file, imageFile1)
                    // The media database is only told about the new file while the activity is
                    // still live.
                    if (AppUtils.isActivityIsLive(saveParams.activity)) {
                        UriUtils.updateSystemSQL(
                            saveParams.activity.applicationContext,
                            imageFile1.absolutePath
                        )
                    }
                }
                // success is reached only after the file has been written on whichever path ran.
                saveParams.success()
            } catch (throwable: Exception) {
                saveParams.fail()
            }

            // Runs after both success and the second-stage fail, closing the dialog opened by
            // showLoading.
            saveParams.dismissDialog()
        }
}
