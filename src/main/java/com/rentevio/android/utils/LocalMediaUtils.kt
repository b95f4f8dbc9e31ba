/*
 * Turns a MediaStore image content URI into a readable file path. Below Android Q the row's DATA
 * path is returned. On Q and above, the content is copied into the temp folder and the copy's path
 * is returned. Any failure, including a missing row, is printed and gives an empty string, and the
 * cursor is closed in every case.
 */
package com.rentevio.android.utils

import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import com.rentevio.android.ui.application.IslandApplication
import com.luck.picture.lib.tools.SdkVersionUtils
import com.yalantis.ucropisland.util.FileUtils
import java.io.InputStream

/**
 * 本地图片工具类
 */
object LocalMediaUtils {

    /**
     * Evaluated once when the object is first used, not on each call.
     */
    private val isAndroidQ: Boolean = SdkVersionUtils.checkedAndroid_Q()

    private val PROJECTION = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT
    )

    fun contentUri2FilePath(contentUri: Uri?): String {
        if (contentUri == null) return ""

        var cursor: Cursor? = null
        try {
            cursor = IslandApplication.getInstance().contentResolver.query(contentUri, PROJECTION, null, null, null)
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    val id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID))
                    var mime_type = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE))
                    // Drops the first six characters of the MIME type, so "image/jpeg" gives the
                    // suffix "jpeg" used for the copied file's name.
                    val file_name_suffix = mime_type.substring(6)
                    var data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                    // On Android Q and above, DATA is replaced by the content URI of the row (the id
                    // is appended only when it is not already the last segment), and this URI is
                    // opened as a stream below.
                    if (isAndroidQ) data = getRealPathAndroid_Q(contentUri, id) as String
                    val create_time = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)) as Long
                    val width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH))
                    val height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT))

                    if (isAndroidQ) {
                        // The file name is the MD5 of the content URI string, so the same URI
                        // always maps to the same temp path.
                        val newPath = PathUtils.getTempFolder() + CryptoUtils.getStringMD5(data) + "." + file_name_suffix
                        val inputStream: InputStream? = IslandApplication.getInstance().contentResolver.openInputStream(Uri.parse(data))
                        FileUtils.writeFile(inputStream, newPath)
                        return newPath
                    }

                    return data
                } else {
                    // Both throws are caught below and turn into an empty result.
                    throw Exception("Cursor no data.")
                }
            }

            throw Exception("Deviant logic.")
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        } finally {
            cursor?.let {
                if (!it.isClosed) it.close()
            }
        }
    }

    private fun getRealPathAndroid_Q(uri: Uri, id: Long): String {
        val idText = id.toString()
        if (uri.lastPathSegment == idText) return uri.toString()
        return uri.buildUpon().appendPath(idText).build().toString()
    }
}
