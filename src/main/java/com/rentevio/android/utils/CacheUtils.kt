/*
 * Works over a list of the internal cache folder and, when present, the external one. The size is
 * the recursive sum of file lengths, formatted in K, M or G; clearing deletes each folder's
 * entries but leaves the folders.
 */
package com.rentevio.android.utils

import android.content.Context
import java.io.File
import java.util.Locale

/**
 * The cache the settings screen shows and clears: the app's internal and external cache folders
 * (image loader cache, temp files, downloaded media and apks).
 */
object CacheUtils {

    /** The size of both cache folders, e.g. "0K", "512.0K", "12.34M", "1.50G". */
    fun getTotalCacheSize(context: Context): String =
        formatSize(cacheDirs(context).sumOf { sizeOf(it) })

    /** Deletes everything inside both cache folders; the folders themselves stay. */
    fun clearAllCache(context: Context) {
        for (dir in cacheDirs(context)) {
            // listFiles gives null when a folder can't be read, and that folder is skipped; failed
            // deletions are ignored, so some files can remain.
            dir.listFiles()?.forEach { it.deleteRecursively() }
        }
    }

    /**
     * externalCacheDir is null when shared storage is unavailable, and then only the internal
     * folder counts.
     */
    private fun cacheDirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)

    private fun sizeOf(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { sizeOf(it) } ?: 0L else file.length()

    private fun formatSize(bytes: Long): String {
        // Example: 500 bytes gives kb 0.49 and "0K"; 1536 bytes gives "1.5K"; 5 MB gives "5.00M".
        val kb = bytes / 1024.0
        return when {
            kb < 1 -> "0K"
            // Locale.US keeps the decimal point a dot whatever the device language.
            kb < 1024 -> String.format(Locale.US, "%.1fK", kb)
            kb < 1024 * 1024 -> String.format(Locale.US, "%.2fM", kb / 1024)
            else -> String.format(Locale.US, "%.2fG", kb / 1024 / 1024)
        }
    }
}
