/*
 * Every path goes through folder, which joins a root and a name, creates the directory when it is
 * missing and adds the separator. filesRoot and cacheRoot are read again at each call.
 */
package com.rentevio.android.utils

import android.os.Environment
import com.blankj.utilcode.util.Utils
import com.rentevio.android.R
import java.io.File

/**
 * The folders the app writes to. Each path ends with a separator, so callers append a file name,
 * and each folder is created when its path is asked for.
 * - Kept files (config, logs) live in the app's external files folder.
 * - Caches (temp, image, audio, video, apk) live in the app's external cache folder, so clearing
 *   the app cache (CacheUtils) removes them; temp is also emptied at each start.
 * - Saved pictures go to the public Pictures folder, in a folder named after the app.
 * Without external storage the internal files and cache folders are used.
 */
object PathUtils {

    /** Callers reach it both as tempFolder and as getTempFolder(). */
    @get:JvmName("tempFolderOf")
    val tempFolder: String
        get() = folder(cacheRoot(), "temp")

    /**
     * The property getter is renamed because on the JVM it would clash with getTempFolder;
     * cacheImageFolder is handled the same way.
     */
    fun getTempFolder(): String = tempFolder

    /** Callers reach it both as cacheImageFolder and as getCacheImageFolder(). */
    @get:JvmName("cacheImageFolderOf")
    val cacheImageFolder: String
        get() = folder(cacheRoot(), "image")

    fun getCacheImageFolder(): String = cacheImageFolder

    val configFolder: String
        get() = folder(filesRoot(), "config")

    fun getCacheAudioFolder(): String = folder(cacheRoot(), "audio")

    fun getCacheVideoFolder(): String = folder(cacheRoot(), "video")

    fun getCacheAPKFolder(): String = folder(cacheRoot(), "apk")

    /**
     * One level deeper than the others: the files root, then log, then agora.
     */
    fun getLogAgoraFolder(): String = folder(File(filesRoot(), "log"), "agora")

    /** Where pictures and videos saved by the user go (used before Android 10). */
    fun getImageFolder(): String {
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // The folder name comes from the app_name string, so it follows that string's value for
        // the device language.
        return folder(pictures, Utils.getApp().getString(R.string.app_name))
    }

    /** Creates every folder; called once storage access is granted. */
    fun initIsLandFileDirctory() {
        // Each bare read is kept for its side effect: the getter creates the folder.
        tempFolder
        cacheImageFolder
        configFolder
        getCacheAudioFolder()
        getCacheVideoFolder()
        getCacheAPKFolder()
        getLogAgoraFolder()
        getImageFolder()
    }

    /** Empties the temp folder, which holds only files made for one use (crops, shares, snapshots). */
    fun startAppDeleteFileDirctory() {
        // listFiles is null when temp is missing or unreadable, and then nothing happens; the
        // folder itself always stays.
        File(tempFolder).listFiles()?.forEach { it.deleteRecursively() }
    }

    private fun filesRoot(): File = Utils.getApp().getExternalFilesDir(null) ?: Utils.getApp().filesDir

    private fun cacheRoot(): File = Utils.getApp().externalCacheDir ?: Utils.getApp().cacheDir

    private fun folder(parent: File, name: String): String {
        val dir = File(parent, name)
        // mkdirs also creates missing parents; the path, such as ".../cache/temp/", is returned
        // whatever mkdirs reports.
        if (!dir.exists()) dir.mkdirs()
        return dir.absolutePath + File.separator
    }
}
