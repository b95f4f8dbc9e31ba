/*
 * Saves a video to the device gallery off the main thread, and reports loading, progress, success
 * and failure through the shared SaveParams object. A URL is first looked up in a temp cache named
 * by its MD5; if it is not there, a download starts, and its listener passes the downloaded local
 * path on to BitmapUtils.saveVideoToFile. A local file is written through MediaStore on API 29 and
 * above, and copied into the image folder on older releases. Callbacks run only while the activity
 * is still alive.
 */
package com.rentevio.android.utils

import android.content.ContentValues
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore

import com.rentevio.android.http.DownloadUtil
import com.rentevio.android.ui.extensions.md5Hex

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveVideoToFile(saveParams: BitmapUtils.SaveParams) {
    saveParams.showLoading()
    withContext(Dispatchers.Default) {
        try {
            val file: File
            // Any url that contains "http", https included, counts as remote; anything else is
            // read as a local path.
            if (saveParams.url.contains("http")) {
                val fileName = saveParams.url.md5Hex()
                file = File(PathUtils.getTempFolder() + fileName)
                // A cached file of zero length is treated as missing and downloaded again.
                if (file.exists() && file.length() != 0L) {
                    // do nothing
                } else {
                    DownloadUtil.get().download(saveParams.url, PathUtils.getTempFolder(), fileName, object : DownloadUtil.OnDownloadListener {
                        override fun onDownloadSuccess(downloadFile: File?) {
                            if (downloadFile == null || !downloadFile.exists() || downloadFile.length() == 0L) {
                                // This runs inside the listener callback, outside the catch
                                // block below, so the failure is reported here.
                                LogUtils.e("videorl download success: " + saveParams.url)
                                if (AppUtils.isActivityIsLive(saveParams.activity)) {
                                    saveParams.fail()
                                    saveParams.dismissDialog()
                                }
                                return
                            }
                            if (AppUtils.isActivityIsLive(saveParams.activity)) {
                                // apply writes the downloaded absolute path into url on the same
                                // params object before passing it on.
                                BitmapUtils.saveVideoToFile(saveParams.apply { url = downloadFile.absolutePath })
                            }
                        }
                        override fun onDownloading(progress: Int) {
                            if (AppUtils.isActivityIsLive(saveParams.activity)) {
                                // The download progress is stored in the shared params object.
                                saveParams.progress = progress
                            }
                        }

                        override fun onDownloadFailed(e: Exception?) {
                            LogUtils.e("videorl download failed: " + saveParams.url)
                            if (AppUtils.isActivityIsLive(saveParams.activity)) {
                                saveParams.fail()
                                saveParams.dismissDialog()
                            }
                        }
                        override fun onDownloadStart() {}
                    })
                    // Leaves without reaching the final dismissDialog; from here on the listener
                    // callbacks close the dialog or hand over the work.
                    return@withContext
                }
            } else {
                file = File(saveParams.url)
            }
            if (!file.exists()) {
                // Thrown here so the catch below reports failure, and the dialog is then
                // dismissed.
                throw Exception("videoFile null")
            }
            if (android.os.Build.VERSION.SDK_INT >= 29) {
                val contentValues = ContentValues(3)
                // The current time in milliseconds serves as both the display name and the date
                // taken.
                contentValues.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, System.currentTimeMillis())
                contentValues.put(MediaStore.Video.VideoColumns.DATE_TAKEN, System.currentTimeMillis())
                contentValues.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4")
                val videoUri:Uri?
                // 判断是否有SD卡,优先使用SD卡存储,当没有SD卡时使用手机存储
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    videoUri =
                        saveParams.activity.contentResolver
                            .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues)
                } else {
                    videoUri =
                        saveParams.activity.contentResolver
                            .insert(MediaStore.Video.Media.INTERNAL_CONTENT_URI, contentValues)
                }
                // A failed insert gives null, which is turned into an exception so the catch
                // reports failure.
                if (videoUri == null) {
                    throw Exception("imageUri null")
                }
                // Copies the file's bytes into the output stream of the new MediaStore row.
                com.yalantis.ucropisland.util.FileUtils.writeFile(
                    file,
                    saveParams.activity.contentResolver.openOutputStream(videoUri))
            } else {
                // Before API 29 the video is copied to a timestamped .mp4 in the image folder, and
                // that path is then passed to UriUtils.updateSystemSQL.
                val file1 = File(PathUtils.getImageFolder() + System.currentTimeMillis() + ".mp4")
                file1.createNewFile()
                FileUtils.copyFile(file, file1)
                if (AppUtils.isActivityIsLive(saveParams.activity)) {
                    UriUtils.updateSystemSQL(saveParams.activity.applicationContext,file1.absolutePath)
                }
            }
            // Success is reported only after the MediaStore write or the copy has finished without
            // throwing.
            if (AppUtils.isActivityIsLive(saveParams.activity)) {
                saveParams.success()
            }
        } catch (e: Exception) {
            // Every Exception on this path ends here, including a missing file and a null insert
            // URI.
            if (AppUtils.isActivityIsLive(saveParams.activity)) {
                saveParams.fail()
            }
        }
        // Runs after success and after a caught failure alike, whether or not the activity is
        // still alive.
        saveParams.dismissDialog()
    }
}
